// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth, not served here). The
// real users come from Google's sign-in servers; this stand-in signs nobody in, so a user exists only
// when a test builds one with the constructor and hands it to FirebaseAuth.setCurrentUser.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final boolean emailVerified;
    private final boolean anonymous;
    private final String idToken;
    private final List<UserInfo> providerData;

    /**
     * A user as the servers would describe it. idToken is what getIdToken gives (null: it fails);
     * providerIds lists the user's providers in order, the first usually being "firebase".
     */
    public FirebaseUser(String uid, String displayName, String email, Uri photoUrl, boolean emailVerified,
                        boolean anonymous, String idToken, String... providerIds) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.emailVerified = emailVerified;
        this.anonymous = anonymous;
        this.idToken = idToken;
        List<UserInfo> providers = new ArrayList<>();
        for (final String providerId : providerIds) {
            providers.add(new UserInfo() {
                @Override
                public String getUid() {
                    return FirebaseUser.this.uid;
                }

                @Override
                public String getProviderId() {
                    return providerId;
                }
            });
        }
        this.providerData = Collections.unmodifiableList(providers);
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    /** The ID token given to the constructor; fails when there is none. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null) {
            return Tasks.forException(new FirebaseException("No ID token: tokens come from Google's servers"));
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    /** Deletes the account: the user is signed out if it is the current one. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().removeUser(this);
        return Tasks.forResult(null);
    }

    /** Nothing on a server to reload from; completes at once. */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    /** Fails: the verification mail is sent by Google's servers. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forException(new FirebaseException("Sending e-mail needs Google's servers"));
    }
}
