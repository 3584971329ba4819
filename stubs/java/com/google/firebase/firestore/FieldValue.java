// Stand-in for Cloud Firestore's FieldValue: a value given to update() that works on the value
// already stored. Only increment is here.
package com.google.firebase.firestore;

public final class FieldValue {

    private final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    /**
     * Adds n to the number in the field, which counts as 0 when missing or not a number.
     */
    public static FieldValue increment(long n) {
        return new FieldValue(n);
    }

    long getIncrement() {
        return increment;
    }
}
