// Stand-in for FirebaseUI's AuthUI (com.firebaseui:firebase-ui-auth 4.x; that era is not served here),
// whose sign-in screens talk to Google's and Facebook's servers. Sign-in is not rebuilt: the built
// intent names the sign-in action only (the settings are not kept), and no activity answers it;
// signOut signs the Firebase user out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public final class AuthUI {

    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider offered on the sign-in screen. */
    public static final class IdpConfig {

        private IdpConfig() {
        }

        public static class Builder {
            Builder() {
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class GoogleBuilder extends Builder {
        }

        public static final class FacebookBuilder extends Builder {
        }

        public static final class EmailBuilder extends Builder {
        }
    }

    public final class SignInIntentBuilder {

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            return this;
        }

        public SignInIntentBuilder setEmailLink(String emailLink) {
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
