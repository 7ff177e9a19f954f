// Stand-in for Firebase's AuthResult: the answer to a successful sign-in.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
