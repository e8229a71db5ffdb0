package com.zennotor.petvet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.zennotor.petvet.R;

/**
 * The launcher: a signed-in user goes straight to the target screen; anyone else signs in (or up)
 * with e-mail and password first.
 */
public abstract class PetVetLoginDispatcher extends AppCompatActivity {

    EditText email;
    EditText password;

    protected abstract Class<?> getTargetClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ParseUser.getCurrentUser() != null) {
            startTarget();
            return;
        }
        setContentView(R.layout.activity_login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.logIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser.logInInBackground(email.getText().toString(), password.getText().toString(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        onSignedIn(e);
                    }
                });
            }
        });
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser user = new ParseUser();
                user.setUsername(email.getText().toString());
                user.setEmail(email.getText().toString());
                user.setPassword(password.getText().toString());
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        onSignedIn(e);
                    }
                });
            }
        });
    }

    private void onSignedIn(ParseException e) {
        if (e == null) {
            startTarget();
        } else {
            password.setError(e.getMessage());
        }
    }

    private void startTarget() {
        startActivity(new Intent(this, getTargetClass()));
        finish();
    }
}
