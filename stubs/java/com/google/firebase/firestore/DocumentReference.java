// Stand-in for Cloud Firestore's DocumentReference: one document, kept as the JSON file
// <root>/<collection>/<document>.json. Reads and writes happen at once, on the calling thread;
// the tasks returned are already done, and their listeners run on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class DocumentReference {

    /** Keeps one read-change-write of a file from mixing with another. */
    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();

    private final String collectionId;
    private final String id;

    DocumentReference(String collectionId, String id) {
        this.collectionId = collectionId;
        this.id = id;
    }

    /**
     * Reads the document as it is now. A missing file gives a snapshot whose fields are all null.
     */
    public Task<DocumentSnapshot> get() {
        try {
            File file = getFile();
            synchronized (LOCK) {
                return Tasks.forResult(new DocumentSnapshot(file.exists() ? read(file) : null));
            }
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Sets one field and writes the file back. A dotted path such as "15.attempted" walks into
     * nested objects, creating them as needed. The value may be FieldValue.increment(n). Fails,
     * writing nothing, when the document does not exist.
     */
    public Task<Void> update(String fieldPath, Object value) {
        try {
            File file = getFile();
            synchronized (LOCK) {
                if (!file.exists()) {
                    throw new FileNotFoundException(
                            "No document to update: " + collectionId + "/" + id);
                }
                JsonObject data = read(file);
                String[] names = fieldPath.split("\\.");
                JsonObject parent = data;
                for (int i = 0; i < names.length - 1; i++) {
                    JsonElement child = parent.get(names[i]);
                    if (child == null || !child.isJsonObject()) {
                        child = new JsonObject();
                        parent.add(names[i], child);
                    }
                    parent = child.getAsJsonObject();
                }
                String leaf = names[names.length - 1];
                parent.add(leaf, toJson(parent.get(leaf), value));
                String json = GSON.toJson(data);
                Files.write(file.toPath(), (json + "\n").getBytes(StandardCharsets.UTF_8));
            }
            return Tasks.forResult(null);
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private File getFile() {
        return new File(new File(FirebaseFirestore.getRoot(), collectionId), id + ".json");
    }

    private static JsonObject read(File file) throws IOException {
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonObject()) {
            throw new IOException("Not a JSON object: " + file);
        }
        return element.getAsJsonObject();
    }

    /**
     * The new JSON value of a field that holds old (null when missing).
     */
    private static JsonElement toJson(JsonElement old, Object value) {
        if (value instanceof FieldValue) {
            BigDecimal sum = BigDecimal.valueOf(((FieldValue) value).getIncrement());
            if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) {
                sum = sum.add(old.getAsBigDecimal());
            }
            return new JsonPrimitive(sum);
        }
        return GSON.toJsonTree(value);
    }
}
