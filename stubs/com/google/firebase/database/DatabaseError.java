/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): the in-memory tree never cancels a
 * listener, so none is ever made; the type is here for onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {

    /**
     * Fixed message; real errors carry their own.
     */
    public DatabaseException toException() {
        return new DatabaseException("The listener was cancelled");
    }
}
