/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): the in-memory tree never cancels a
 * listener, so no error is ever made; the type is here for onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
