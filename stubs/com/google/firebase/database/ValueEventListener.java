/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): a listener for the value at a
 * reference or query.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
