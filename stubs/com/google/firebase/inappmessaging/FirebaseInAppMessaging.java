// Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging), not served
// here and driven by Google's servers: no campaign is ever shown, so suppressing them changes nothing.
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    private FirebaseInAppMessaging() {
    }

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
    }
}
