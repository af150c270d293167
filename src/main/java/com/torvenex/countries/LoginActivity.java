/*
 * Signs a user in with email and password through FirebaseAuth and moves to MainActivity on
 * success. It closes itself afterwards so that Back does not return here. A user who is already
 * signed in skips the form entirely, before any view is looked up. A failed sign-in stays on this
 * screen and shows the error's message in a toast.
 */
package com.torvenex.countries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher. It does not implement MainVariables: those fields are set at their first use and
 * would keep a null currentUser if read before sign-in, so FirebaseAuth is asked here directly.
 */
public class LoginActivity extends AppCompatActivity {
    EditText emailET, passwordET;
    Button signInButton;
    FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        auth = FirebaseAuth.getInstance();
        // A user who is already signed in goes straight to the home screen.
        if (auth.getCurrentUser() != null) {
            openHome();
            // Returning here leaves the form fields unset and the button without a listener. That
            // is harmless, because openHome has already finished this activity.
            return;
        }

        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed. The password is sent exactly as typed, so spaces in
                // it count.
                String email = emailET.getText().toString().trim();
                String password = passwordET.getText().toString();
                // Empty fields are caught here and never reach FirebaseAuth.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your email and password", Toast.LENGTH_LONG).show();
                    return;
                }
                // Passing the activity scopes the listener to its lifecycle, so the callback is
                // dropped once this activity stops.
                auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            openHome();
                        } else {
                            // The toast shows the exception's own message, such as the
                            // incorrect-credentials text checked in LoginActivityTest.
                            Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void openHome() {
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(i);
        // finish takes the login screen off the back stack, so Back from home does not reopen the
        // form.
        finish();
    }
}
