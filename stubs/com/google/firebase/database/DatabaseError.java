/*
 * Stand-in for the Firebase Realtime Database SDK's DatabaseError (see FirebaseDatabase). The tree
 * in memory never refuses a read, so none is ever made.
 */
package com.google.firebase.database;

/**
 * Message only, unlike Firebase's DatabaseError, which also has getCode and getDetails.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
