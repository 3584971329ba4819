// Stand-in for Firebase Authentication's FirebaseUser: the signed-in user, here always an
// anonymous one.
package com.google.firebase.auth;

public final class FirebaseUser {

    FirebaseUser() {
    }
}
