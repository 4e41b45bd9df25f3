/*
 * Stand-in for the Firebase Realtime Database SDK's ServerValue (see FirebaseDatabase): a value
 * that the database works out as it writes it.
 */
package com.google.firebase.database;

import java.util.Collections;

public class ServerValue {

    /** Adds the delta to the number stored where it is written. */
    public static Object increment(long delta) {
        return Collections.singletonMap(".sv", Collections.singletonMap("increment", delta));
    }
}
