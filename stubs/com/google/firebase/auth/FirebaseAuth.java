/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: from each start
 * of the application one local user is signed in; signOut() leaves no user until the next start.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Application app = ActivityThread.currentApplication();
    private FirebaseUser user = new FirebaseUser("usuario-local", "usuario@outfitters.example");

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || instance.app != ActivityThread.currentApplication()) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    /**
     * Only clears the user; the real signOut also notifies registered auth state listeners.
     */
    public void signOut() {
        user = null;
    }
}
