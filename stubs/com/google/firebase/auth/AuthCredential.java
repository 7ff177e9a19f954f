// Stand-in for Firebase's AuthCredential: the Google ID token that signs a user in.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
