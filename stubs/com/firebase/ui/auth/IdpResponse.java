// Stand-in for FirebaseUI's IdpResponse (com.firebaseui:firebase-ui-auth 4.x; that era is not served
// here): what the sign-in screen hands back. The sign-in screen is not rebuilt, so a response only
// exists where a result intent with an error code comes back.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;

public class IdpResponse {

    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.ERROR_MESSAGE";

    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** The response in a sign-in result intent, or null when there is none (e.g. cancelled). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        return new IdpResponse(new FirebaseUiException(
                resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR),
                resultIntent.getStringExtra(EXTRA_ERROR_MESSAGE)));
    }

    public FirebaseUiException getError() {
        return error;
    }

    /** The credential to sign in with after a merge conflict; none without the sign-in servers. */
    public AuthCredential getCredentialForLinking() {
        return null;
    }
}
