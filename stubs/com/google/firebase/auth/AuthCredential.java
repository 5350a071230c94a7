// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth, not served here): a
// sign-in provider's proof of identity.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
