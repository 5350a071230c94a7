// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth, not served here),
// whose sign-in runs on Google's servers. Sign-in is not rebuilt: the sign-in calls fail, and no user
// is signed in unless a test sets one with setCurrentUser.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** For tests: signs the given user in (null signs out). */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Fails: anonymous accounts are made by Google's servers. */
    public Task<AuthResult> signInAnonymously() {
        return Tasks.forException(new FirebaseException("Sign-in needs Google's servers"));
    }

    /** Fails: credentials are checked by Google's servers. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseException("Sign-in needs Google's servers"));
    }

    synchronized void removeUser(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }
}
