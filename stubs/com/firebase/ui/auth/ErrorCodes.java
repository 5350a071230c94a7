// Stand-in for FirebaseUI's ErrorCodes (com.firebaseui:firebase-ui-auth 4.x; that era is not served
// here): the codes a failed sign-in reports through IdpResponse.getError().
package com.firebase.ui.auth;

public final class ErrorCodes {

    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;
    public static final int ANONYMOUS_UPGRADE_MERGE_CONFLICT = 5;

    private ErrorCodes() {
    }
}
