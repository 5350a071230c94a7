// Stand-in for FirebaseUI's FirebaseUiException (com.firebaseui:firebase-ui-auth 4.x; that era is
// not served here): a sign-in error with one of the ErrorCodes.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
