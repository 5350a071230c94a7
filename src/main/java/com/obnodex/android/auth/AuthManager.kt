/*
 * Keeps the app signed in to Firebase, anonymously by default, and upgrades that session through
 * the FirebaseUI sign-in screen, which is launched from an Activity or Fragment host. Callers
 * start the flow with signIn, then pass results back through onActivityResult. There, request code
 * 12 is the sign-in screen and 13 is the e-mail verification screen, which completeSignIn launches
 * for unverified password accounts. Each user change is turned into the app's User, pushed to
 * weakly held AuthStateListeners and synced by uid to UserSyncManager. The single instance shares
 * the anonymous uid saved in signIn with clearStaleSession, and queues concurrent anonymous
 * sign-in callbacks behind one Firebase task.
 */
package com.obnodex.android.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.crashlytics.android.Crashlytics
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.AuthResult as FirebaseAuthResult
import com.obnodex.android.R
import com.obnodex.android.auth.model.User
import com.obnodex.android.auth.model.sendWelcomeMail
import com.obnodex.android.sync.UserSyncManager
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.Utils
import com.obnodex.android.utils.result.AuthResult
import com.obnodex.core.AppPreferences
import com.obnodex.core.ToastUtils
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/*
 * Usage:
 * 1. Whenever you start an activity for result, call AuthManager.onActivityResult to execute the appropriate logic.
 * 2. When login is needed, call AuthManager.signIn. Upon a successful sign-in, the account will be merged into the anonymous user or logged in for the first time.
 */
class AuthManager private constructor() {

    /**
     * Outcome passed to onAnalyticsUpdate by onActivityResult, signInWithCredential and
     * completeSignIn.
     */
    enum class SignInResult {
        SUCCESS, FAILED, CANCELLED
    }

    // uid of the anonymous user at the time signIn was started
    private var userId: String? = null
    /**
     * firebaseUser reads currentUser from this object on every access, so each method sees the
     * Firebase state at the moment it runs.
     */
    private val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Listeners are held weakly, and a collected listener leaves a cleared reference that the
     * notify loops skip. WeakReference compares by identity, so adding the same listener twice
     * stores two entries.
     */
    private val authStateListeners = HashSet<WeakReference<AuthStateListener>>()

    /**
     * True while an anonymous sign-in task is in flight; getAndSet lets only the first waiting
     * caller start the task.
     */
    private val anonPending = AtomicBoolean(false)
    /**
     * Callbacks waiting for that task, in arrival order. Callers add to it and the task's
     * completion listener drains it, so it is a synchronized list.
     */
    private val anonCallbacks =
        Collections.synchronizedList(mutableListOf<((User?, AuthResult?) -> Unit)>())

    companion object {
        // Created eagerly, so the init block below runs when the companion is first used.
        private val instance = AuthManager()

        @Synchronized
        fun getInstance(): AuthManager {
            return instance
        }
    }

    /**
     * Converted afresh on each read; null when Firebase has no current user.
     */
    val currentUser: User?
        get() = firebaseUser?.toAuthUser()

    init {
        // A cached user from an earlier session is reported to the listeners right away,
        // then reloaded and reported again.
        firebaseUser?.let {
            // reload is asynchronous, so the call below runs first. Listeners added before the
            // reload completes then receive the refreshed user.
            reloadUser {
                onUserChanged(firebaseUser)
            }
            onUserChanged(it)
        }
    }

    /**
     * Makes sure some user exists, then fetches its token. The anonymous sign-in's AuthResult
     * reaches the callback only when there is still no user afterwards; for example, a failed
     * sign-in gives (null, error result).
     */
    fun signInAnonymouslyIfNeededAndGetToken(
        forceRefresh: Boolean = false,
        callback: (String?, AuthResult?) -> Unit
    ) {
        signInAnonymously { _, authResult ->
            val user = firebaseUser
            if (user != null) {
                user.getIdToken(forceRefresh, callback)
            } else {
                callback(null, authResult)
            }
        }
    }

    /**
     * A null or empty token gives a null bearer string, and authResult is passed on unchanged.
     */
    fun signInAnonymouslyIfNeededAndGetBearerToken(callback: (String?, AuthResult?) -> Unit) {
        signInAnonymouslyIfNeededAndGetToken { authToken, authResult ->
            val bearerToken = if (authToken != null && authToken.isNotEmpty()) "Bearer $authToken" else null
            callback(bearerToken, authResult)
        }
    }

    /**
     * Completion outcomes: success with a token gives (token, null). Success with a null token
     * gives (null, a result with a null message). Failure gives (null, the mapped exception). Both
     * failure cases are logged with the current online state.
     */
    private fun FirebaseUser.getIdToken(
        forceRefresh: Boolean,
        callback: (String?, AuthResult?) -> Unit
    ) {
        getIdToken(forceRefresh).addOnCompleteListener {
            var idToken: String? = null
            var authResult: AuthResult? = null
            if (it.isSuccessful) {
                idToken = it.result?.token
                if(idToken == null) {
                    Crashlytics.logException(RuntimeException("AuthManager returned null IdToken , isOnline = ${Utils.isOnline(AppPreferences.getContext())}"))
                    authResult = null.toResult()
                }
            } else {
                authResult = it.exception.toResult()
                Crashlytics.logException(RuntimeException("AuthManager getIdToken is not successful , isOnline = ${Utils.isOnline(AppPreferences.getContext())}", it.exception))
            }
            callback(idToken, authResult)
        }
    }

    /**
     * Gets the current user's id token; without a signed-in user the callback gets a null token
     * and an error result.
     */
    fun getIdToken(forceRefresh: Boolean, callback: (String?, AuthResult?) -> Unit) {
        firebaseUser?.getIdToken(forceRefresh, callback) ?: callback(null, null.toResult())
    }

    /** Sends the verification e-mail to the current user; false when there is none or it fails. */
    fun sendVerificationEmail(onComplete: (Boolean) -> Unit) {
        firebaseUser?.sendEmailVerification()?.addOnCompleteListener {
            onComplete(it.isSuccessful)
        } ?: onComplete(false)
    }

    /** Sends the verification e-mail again; a failure is also shown as a toast. */
    fun resendVerificationEmail(context: Context, onComplete: (Boolean) -> Unit) {
        sendVerificationEmail { success ->
            if (!success) {
                ToastUtils.show(context, context.getString(R.string.verification_email_failed))
            }
            onComplete(success)
        }
    }

    /** firebase user state changes are being managed here
     * we are also syncing the uid to UserSyncManager
     */

    private fun onUserChanged(firebaseUser: FirebaseUser?) {
        // Every live listener gets onSignedIn with the converted user, and then the uid is synced.
        // For null, listeners get onSignedOut and nothing is synced.
        if (firebaseUser != null) {
            val user = firebaseUser.toAuthUser()
            for (listenerRef in authStateListeners) {
                val listener = listenerRef.get()
                listener?.onSignedIn(user)
            }
            // Runs on every signed-in notification, including those from reloads and repeated
            // anonymous callbacks.
            syncToken(user.uid)
        } else {
            for (listenerRef in authStateListeners) {
                val listener = listenerRef.get()
                listener?.onSignedOut()
            }
        }
    }

    private fun syncToken(uid: String) {
        // Passes the application context wrapped in a WeakReference.
        UserSyncManager.syncUid(WeakReference(AppPreferences.getContext()), uid)
    }

    /**
     * Example: an unverified user with providers [firebase, facebook.com] maps to verified true.
     * An unverified user with only a password provider maps to false.
     */
    private fun FirebaseUser.toAuthUser(): User {
        val user = this
        // Defaults to true; when isEmailVerified is false it is true only if some provider entry reports
        // "facebook.com".
        var isEmailVerified = true
        if (!user.isEmailVerified) {
            isEmailVerified =
                        providerData.any { it.providerId == "facebook.com" }
        }
        return User(
                user.uid,
                user.displayName,
                user.email,
                user.photoUrl,
                isEmailVerified,
                user.isAnonymous
        )
    }

    /**
     * A FirebaseNetworkException keeps its message and gets error code 1. Any other exception
     * gives only its message, and null gives a null message.
     */
    private fun Exception?.toResult(): AuthResult {
        return when (this) {
            is FirebaseNetworkException -> AuthResult(
                    this.message, 1
            )
            else -> {
                AuthResult(
                        this?.message
                )
            }
        }
    }

    /**
     * The current state is reported straight away, so a new listener does not wait for the next
     * change.
     */
    fun addAuthStateListener(listener: AuthStateListener) {
        authStateListeners.add(WeakReference(listener))
        firebaseUser?.let { listener.onSignedIn(it.toAuthUser()) } ?: listener.onSignedOut()
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        // Matches by referent. Entries whose listener has already been collected are not removed
        // here.
        authStateListeners.removeAll { it.get() == listener }
    }

    /**
     * With a current user the callback runs at once with (currentUser, null); otherwise it joins
     * the queue.
     */
    fun signInAnonymously(callback: (User?, AuthResult?) -> Unit) {
        // if callers have multiple requests during sign-in we want to queue them and clear after sign-in
        if (this.firebaseUser == null) {
            anonCallbacks.add(callback)
            // Later callers only queue; they are answered from the task already running.
            if (!anonPending.getAndSet(true))
                firebaseAuth.signInAnonymously().addOnCompleteListener {
                    // Every queued callback gets the same task result, oldest first. A callback
                    // added between the last isEmpty check and set(false) would see the flag still
                    // set and start nothing. The outer condition catches it and takes the flag
                    // again to drain it with the same result.
                    do {
                        while (anonCallbacks.isNotEmpty()) {
                            val callback = anonCallbacks[0]
                            handleAnonSignInResult(it, callback)
                            // Removed only after handling, so a callback that calls
                            // signInAnonymously again while it fails is queued behind and drained
                            // in this same loop.
                            anonCallbacks.removeAt(0)
                        }
                        anonPending.set(false)
                    } while (anonCallbacks.isNotEmpty() && !anonPending.getAndSet(true))
                }
        } else {
            callback(currentUser, null)
        }
    }

    private fun handleAnonSignInResult(
        it: Task<FirebaseAuthResult>,
        callback: ((User?, AuthResult?) -> Unit)
    ) {
        // onUserChanged runs once per queued callback, so listeners hear the same sign-in once for
        // each waiting caller.
        if (it.isSuccessful) {
            val result = it.result
            result?.let { it1 -> onUserChanged(it1.user) }
            callback(
                it.result?.user?.toAuthUser(),
                null
            )
        } else {
            callback(null, it.exception.toResult())
        }
    }

    /**
     * requireHost throws unless host is an Activity or Fragment. When email is null, a string
     * resource is passed to setEmailLink instead.
     */
    fun signIn(host: Any, email: String?) {
        requireHost(host)

        firebaseUser?.let {
            if (it.isAnonymous) {
                // Stored only when isAnonymous holds; clearStaleSession compares it with the uid after
                // sign-in completes.
                this.userId = it.uid
            }
        }

        val signInIntent = buildSignInIntent(
                email
                        ?: getStringRes(
                                host,
                                R.string.login_main_description
                        )
        )
        // 12: sign-in request
        startForResult(
                host,
                signInIntent,
                12
        )
        // Set as soon as the screen is launched, whatever the outcome.
        AppPreferences.setFirstTimeLoginShown(true)
    }

    fun signOut(host: Any, onSignOut: (Boolean) -> Unit) {
        requireHost(host)

        // A Fragment without a context gives null, and then nothing is signed out and onSignOut is
        // not invoked.
        val uiSignOut = if (host is Activity) host else if (host is Fragment) host.context else null
        if (uiSignOut != null) {
            AuthUI.getInstance().signOut(uiSignOut).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // After sign-out a new anonymous session is started. Its handler first tells
                    // listeners about the anonymous user; the call below then reports signed out.
                    // onSignOut(true) follows whatever the anonymous result.
                    signInAnonymously{user: User?, authResult:AuthResult? ->
                        onUserChanged(null)
                        onSignOut(true)
                    }
                } else {
                    Crashlytics.logException(task.exception)
                    ToastUtils.show(uiSignOut, uiSignOut.getString(R.string.logout_failed))
                    onSignOut(false)
                }
            }
        }
    }

    /**
     * Reports false at once when there is no user. Otherwise the task's success is reported, and a
     * failure is also logged.
     */
    fun deleteAccount(onComplete: (Boolean) -> Unit) {
        if (firebaseUser?.delete()?.addOnCompleteListener {
                onComplete(it.isSuccessful)
            }?.addOnFailureListener { e ->
                Crashlytics.logException(e)
            } == null) {
            // no signed-in user
            onComplete(false)
        }
    }

    private val firebaseUser: FirebaseUser?
        get() = firebaseAuth.currentUser

    fun isPasswordSignIn(): Boolean = firebaseUser.hasPasswordProvider()

    /**
     * True only for an unverified user with at least two provider entries whose second entry is
     * "password". For example, [firebase, password] unverified gives true, and the same user
     * verified gives false.
     */
    private fun FirebaseUser?.hasPasswordProvider(): Boolean {
        return this != null && !this.isEmailVerified &&
                this.providerData.size > 1 &&
                this.providerData[1].providerId == "password"
    }

    fun onActivityResult(
        host: Any,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        onAnalyticsUpdate: ((SignInResult) -> Unit),
        callback: (User?, AuthResult?) -> Unit
    ) {
        // RESULT_OK for codes 12 and 13 finishes sign-in with the current user. Other request
        // codes are ignored in both branches.
        requireHost(host)

        // request codes: 12 = sign-in, 13 = email verification
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                12,
                13 -> {
                    completeSignIn(
                        host,
                        firebaseUser,
                        onAnalyticsUpdate,
                        callback
                    )
                }
            }
        } else {
            when (requestCode) {
                12 -> {
                    // A null intent gives a null response, which is handled as a cancellation
                    // below.
                    val response = IdpResponse.fromResultIntent(data)
                    when {
                        // No response or no error counts as the user backing out; the default
                        // AuthResult is returned.
                        response?.error == null -> {
                            onAnalyticsUpdate(SignInResult.CANCELLED)
                            callback(null, AuthResult())
                        }
                        // With auto-upgrade enabled, FirebaseUI returns this when the chosen
                        // account already exists and cannot be linked to the anonymous user.
                        response.error?.errorCode == ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT -> {
                            signInWithCredential(
                                host,
                                response,
                                onAnalyticsUpdate,
                                    callback
                            )
                        }
                        // No analytics event is sent here; the callback gets the message with true
                        // and error code 1.
                        response.error?.errorCode == ErrorCodes.NO_NETWORK -> {
                            callback(
                                null,
                                AuthResult(
                                        getStringRes(
                                                host,
                                                R.string.please_connect_to_internet_and_retry
                                        ), true, errorCode = 1
                                )
                            )
                        }
                        else -> {
                            onAnalyticsUpdate(SignInResult.FAILED)
                            callback(
                                null,
                                AuthResult()
                            )
                        }
                    }
                }
                // The verification screen closed without RESULT_OK. The user is signed out and the
                // callback runs only after signOut answers.
                13 -> {
                    signOut(host) {
                        callback(
                            null,
                            AuthResult(
                                    getStringRes(
                                            host,
                                            R.string.verify_email_cancelled
                                    ),
                                        isErrorToast =  true
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Offers Google, Facebook and e-mail sign-in. Anonymous auto-upgrade links the result to the
     * current anonymous user, and the SmartLock setting is turned off.
     */
    private fun buildSignInIntent(
        email: String
    ): Intent {
        return AuthUI.getInstance().createSignInIntentBuilder()
                .setAvailableProviders(
                        listOf(
                                AuthUI.IdpConfig.GoogleBuilder().build(),
                                AuthUI.IdpConfig.FacebookBuilder().build(),
                                AuthUI.IdpConfig.EmailBuilder().build()
                        )
                )
                .setTheme(R.style.AuthTheme)
                .setLogo(R.drawable.hoteldad_writing_logo)
                .enableAnonymousUsersAutoUpgrade().setIsSmartLockEnabled(false, true)
                .setTosAndPrivacyPolicyUrls(AppRemoteConfig.GoogleClientId, AppRemoteConfig.FacebookAppId)
                .setEmailLink(email)
                .build()
    }

    private fun signInWithCredential(
        host: Any,
        credential: IdpResponse,
        onAnalyticsUpdate: ((SignInResult) -> Unit),
        callback: (User?, AuthResult?) -> Unit
    ) {
        // The anonymous user is deleted before switching accounts; the delete task is not awaited.
        firebaseUser?.apply {
            if (isAnonymous) {
                delete()
            }
        }
        credential.credentialForLinking?.let {
            // Success continues through completeSignIn with the signed-in user. A failure, or a
            // response without a linking credential, reports FAILED with the default AuthResult.
            FirebaseAuth.getInstance().signInWithCredential(it).addOnSuccessListener { result ->
                completeSignIn(
                    host,
                    result.user,
                    onAnalyticsUpdate,
                    callback
                )
            }.addOnFailureListener {
                onAnalyticsUpdate(SignInResult.FAILED)
                callback(
                        null,
                        AuthResult()
                )
            }
        } ?: run {
            onAnalyticsUpdate(SignInResult.FAILED)
            callback(
                    null,
                    AuthResult()
            )
        }
    }

    private fun completeSignIn(
        host: Any,
        user: FirebaseUser?,
        onAnalyticsUpdate: ((SignInResult) -> Unit),
        callback: (User?, AuthResult?) -> Unit
    ) {
        // Unverified password accounts are sent to VerifyEmailActivity with code 13, whose
        // RESULT_OK brings control back here through onActivityResult. SUCCESS is reported before
        // verification finishes.
        if (user.hasPasswordProvider()) {
            onAnalyticsUpdate(SignInResult.SUCCESS)
            // 13: email verification request
            startForResult(
                    host,
                    newIntentFor(host, VerifyEmailActivity::class.java),
                    13
            )
        } else {
            onUserChanged(user)
            // Read from the current Firebase user rather than the parameter; null reports FAILED
            // with the default AuthResult.
            val authUser = currentUser
            var authResult: AuthResult? = null
            if (authUser == null) {
                onAnalyticsUpdate(SignInResult.FAILED)
                authResult = AuthResult()
            } else {
                onAnalyticsUpdate(SignInResult.SUCCESS)
            }
            // Runs before the callback, while userId still holds the uid saved by signIn.
            clearStaleSession(authUser)
            callback(authUser, authResult)
        }
    }

    /// sends the welcome mail when the user signed in is no longer anonymous and still has the
    /// uid of the anonymous user stored when the sign-in was started.
    private fun clearStaleSession(authUser: User?) {
        authUser?.let {
            if (!it.isAnonymous && it.uid == userId) {
                sendWelcomeMail()
            }
        }
    }

    /**
     * Without a user, onRefresh(null) runs at once. A failed reload also gives null. A successful
     * one notifies listeners and returns the refreshed user.
     */
    fun reloadUser(onRefresh: (User?) -> Unit) {
        val reloadedUser = firebaseUser?.reload()
        if (reloadedUser?.addOnCompleteListener { task ->
                    var user: User? = null
                    if (task.isSuccessful) {
                        onUserChanged(firebaseUser)
                        user = currentUser
                    }
                    onRefresh(user)
                } == null) {
            // no signed-in user
            onRefresh(null)
        }
    }

    /**
     * The public callers run requireHost first, so only the Activity and Fragment branches are
     * reached from them.
     */
    private fun getStringRes(host: Any, redId: Int): String {
        return when (host) {
            is Activity -> host.getString(redId)
            is Fragment -> host.getString(redId)
            else -> ""
        }
    }


    private fun startForResult(host: Any, intent: Intent?, requestCode: Int) {
        // newIntentFor gives null for a Fragment whose context is null; then nothing is started.
        if(intent == null) {
            return
        }
        // Hosts of other types start nothing.
        when (host) {
            is Activity -> {
                host.startActivityForResult(intent, requestCode)
            }
            is Fragment -> {
                host.startActivityForResult(intent, requestCode)
            }
        }
    }

    private fun <T> newIntentFor(host: Any, cls: Class<T>): Intent? {
        // A Fragment with no context gives null, which startForResult skips.
        return if (host is Activity) Intent(host, cls)
        else if (host is Fragment) host.context?.let { Intent(it, cls) }
        else null
    }

    /**
     * Throws a plain Exception; signIn, signOut and onActivityResult call this before anything
     * else.
     */
    private fun requireHost(host: Any) {
        if (host is Activity || host is Fragment) {
            // do nothing, just check if host is of correct type
        } else {
            throw Exception("Host should be Activity or Fragment")
        }
    }

    /**
     * onSignedIn receives the converted User and onSignedOut receives nothing;
     * addAuthStateListener calls one of them immediately.
     */
    interface AuthStateListener {
        fun onSignedOut()
        fun onSignedIn(user: User)
    }
}
