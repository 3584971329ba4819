// Stand-in for Cloud Firestore's DocumentSnapshot: a document's fields as read at one moment.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public final class DocumentSnapshot {

    /** The document's fields, or null when it does not exist. */
    private final JsonObject data;

    DocumentSnapshot(JsonObject data) {
        this.data = data;
    }

    /**
     * The field's value as valueType, or null when the field or the document is missing. A dotted
     * path walks into nested objects. An object becomes a new valueType whose declared fields take
     * the values of the keys of the same name (int, long, double, boolean, String and their boxes);
     * keys without such a field, and fields without a key, are left alone.
     */
    public <T> T get(String field, Class<T> valueType) {
        JsonElement element = data;
        for (String name : field.split("\\.")) {
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(name);
        }
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toObject(element.getAsJsonObject(), valueType);
        }
        if (element.isJsonPrimitive()) {
            return valueType.cast(toValue(element.getAsJsonPrimitive(), valueType));
        }
        throw new RuntimeException("Field " + field + " cannot be read as " + valueType.getName());
    }

    private static <T> T toObject(JsonObject object, Class<T> valueType) {
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Field f = findField(valueType, entry.getKey());
                if (f == null || !entry.getValue().isJsonPrimitive()) {
                    continue;
                }
                Object value = toValue(entry.getValue().getAsJsonPrimitive(), f.getType());
                if (value != null) {
                    f.setAccessible(true);
                    f.set(result, value);
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make a " + valueType.getName(), e);
        }
    }

    /** The declared, non-static field of that name in type or its superclasses, or null. */
    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The JSON value as type, or null for a type not handled here. */
    private static Object toValue(JsonPrimitive value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return value.getAsInt();
        } else if (type == long.class || type == Long.class) {
            return value.getAsLong();
        } else if (type == double.class || type == Double.class) {
            return value.getAsDouble();
        } else if (type == boolean.class || type == Boolean.class) {
            return value.getAsBoolean();
        } else if (type == String.class) {
            return value.getAsString();
        }
        return null;
    }
}
