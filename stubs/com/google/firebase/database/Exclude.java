/*
 * Stand-in for the Firebase Realtime Database SDK's Exclude (see FirebaseDatabase): a getter marked
 * with it is not written by DatabaseReference.setValue.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Methods only here; Firebase's Exclude also applies to fields.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Exclude {
}
