// Stand-in for Firebase Authentication: accounts kept in memory for the life of the process.
// Email accounts sign in with their password; Google accounts with the ID token that Google's
// sign-in issued, whose signature is not checked here (that needs Google's keys).
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any email and password are accepted here, unlike Firebase, which rejects malformed emails
     * and passwords under six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        users.put(email, new FirebaseUser(UUID.randomUUID().toString(), email, null, null));
        passwords.put(email, password);
        return signIn(users.get(email));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email) || !password.equals(passwords.get(email))) {
            return Tasks.forException(new Exception("The email or the password is wrong."));
        }
        return signIn(users.get(email));
    }

    /** Signs in the Google user whom the credential's ID token names, making the account the first time. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            String key = "google:" + claims.getString("sub");
            if (!users.containsKey(key)) {
                String picture = claims.optString("picture", null);
                users.put(key, new FirebaseUser(UUID.randomUUID().toString(), claims.optString("email", null),
                        claims.optString("name", null), picture == null ? null : Uri.parse(picture)));
            }
            return signIn(users.get(key));
        } catch (JSONException | RuntimeException e) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed.", e));
        }
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }
}
