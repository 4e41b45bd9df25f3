/*
 * Stand-in for the Firebase Authentication SDK, a sign-in service that is not rebuilt here: an
 * anonymous sign-in always succeeds with a new random uid, and the user stays signed in for the
 * process. Only the members that the app calls are here.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        // Sets the user at once and returns a completed task, where Firebase completes it only
        // after the server answers.
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }
}
