// Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging), not served
// here and driven by Google's servers: no campaign is ever shown; the suppression flag is only kept.
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    private volatile boolean messagesSuppressed;

    private FirebaseInAppMessaging() {
    }

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = Boolean.TRUE.equals(suppressed);
    }

    public boolean areMessagesSuppressed() {
        return messagesSuppressed;
    }
}
