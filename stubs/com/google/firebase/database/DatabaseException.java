/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): what a write or read of a value
 * that the tree cannot hold or build throws.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
