/*
 * Stand-in for the Firebase Authentication SDK's FirebaseUser (see FirebaseAuth).
 */
package com.google.firebase.auth;

/**
 * Concrete, holding only a uid, unlike Firebase's abstract FirebaseUser.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
