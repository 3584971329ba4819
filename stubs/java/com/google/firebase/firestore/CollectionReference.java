// Stand-in for Cloud Firestore's CollectionReference: a folder of document files under the
// database root.
package com.google.firebase.firestore;

public final class CollectionReference {

    private final String id;

    CollectionReference(String id) {
        this.id = id;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(id, documentPath);
    }
}
