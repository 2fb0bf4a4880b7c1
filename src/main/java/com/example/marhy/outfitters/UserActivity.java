/*
 * Reads the current Firebase user once in onCreate and writes its email into a TextView; a user
 * must be signed in, since getCurrentUser is dereferenced directly.
 */
package com.example.marhy.outfitters;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Shows the signed-in user's profile: the email.
 */
public class UserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        TextView email = (TextView) findViewById(R.id.email);
        email.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
