// Stand-in for Firebase's GoogleAuthProvider. Only the ID token is used to sign in.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /**
     * accessToken is ignored here, unlike Firebase, which accepts either token.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
