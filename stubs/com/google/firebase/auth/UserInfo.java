// Stand-in for Firebase Auth's UserInfo (com.google.firebase:firebase-auth, not served here): a
// user's identity at one sign-in provider.
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();

    /** The provider, e.g. "password", "google.com", "facebook.com" or "firebase". */
    String getProviderId();
}
