/*
 * Signs a registered user in from a phone number and password, then opens MainActivity on success.
 * onCreate wires the button to login. login checks the two fields, turns the phone into the
 * account email and calls Firebase Authentication. The result arrives later in a completion
 * listener, which either starts MainActivity or shows a toast.
 */
package com.zalnedex.probashjatra.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zalnedex.probashjatra.R;
import com.zalnedex.probashjatra.ui.MainActivity;

public class LoginActivity extends AppCompatActivity {
    EditText loginPhoneInput, loginPasswordInput;
    Button loginButton;

    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();

        loginPhoneInput = findViewById(R.id.loginPhoneInput);
        loginPasswordInput = findViewById(R.id.loginPasswordInput);
        loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /** Sign-up makes the account's email from the phone number, so the login does the same. */
    private void login() {
        // The text is used as typed, with no trimming, so any surrounding spaces become part of
        // the email.
        String phone = loginPhoneInput.getText().toString();
        String password = loginPasswordInput.getText().toString();

        // Only the first empty field gets an error: with both empty, the phone is flagged and the
        // password is not looked at.
        if (TextUtils.isEmpty(phone)) {
            loginPhoneInput.setError("Provide your Phone Number");
            return;
        } else if (TextUtils.isEmpty(password)) {
            loginPasswordInput.setError("Provide your password");
            return;
        }

        mAuth.signInWithEmailAndPassword(phone.concat("@gmail.com"), password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        } else {
                            Toast.makeText(LoginActivity.this, "লগইন হয়নি আবার চেষ্টা করুন", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
