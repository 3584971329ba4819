// Stand-in for Cloud Firestore's FirebaseFirestore: a small document database on files. Each
// document is the JSON file <root>/<collection>/<document>.json, whose top-level object holds
// the document's fields. <root> is the system property "firestore.root" (default
// "stubs/firestore", relative to the working directory), read on each access.
package com.google.firebase.firestore;

import java.io.File;

public final class FirebaseFirestore {

    /** The system property naming the folder that holds the collections. */
    static final String ROOT_PROPERTY = "firestore.root";
    static final String DEFAULT_ROOT = "stubs/firestore";

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    static File getRoot() {
        return new File(System.getProperty(ROOT_PROPERTY, DEFAULT_ROOT));
    }
}
