/*
 * Holds the state of an email-verification screen: the signed-in user, loading and sending flags,
 * one-shot toast and verification messages, and a limit on verification-email sends.
 * startVerification registers an auth-state listener that feeds rawUser, and user exposes only
 * verified, non-anonymous users through UserMapper. onCleared removes that listener. Sign-in
 * requests and activity results pass through signInWith and handleResult, which log analytics
 * events, toggle loading and hand the outcome to the caller's callback. Email sending and
 * verification checks first require a network connection, while sign-out and resend keep the
 * sending flag true until their call completes.
 */
package com.obnodex.android.auth.verify

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.arch.core.util.Function
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.crashlytics.android.Crashlytics
import com.obnodex.android.App
import com.obnodex.android.R
import com.obnodex.android.auth.AuthManager
import com.obnodex.android.auth.AuthManager.AuthStateListener
import com.obnodex.android.auth.AuthManager.SignInResult
import com.obnodex.android.auth.VerifyEmailActivity
import com.obnodex.android.auth.model.User
import com.obnodex.android.trackflight.event.SingleEventLiveData
import com.obnodex.android.utils.result.AuthResult
import com.obnodex.core.Analytics
import com.obnodex.core.NetworkUtils

class VerifyEmailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the last user reported by the auth listener or seeded by startVerification, and is
     * null after sign-out. Only user reads it, through UserMapper.
     */
    private val rawUser = MutableLiveData<User?>()
    private val authManager: AuthManager = AuthManager.getInstance()
    private val authListener: AuthStateListener = object : AuthStateListener {
        override fun onSignedIn(user: User) {
            rawUser.value = user
        }

        override fun onSignedOut() {
            rawUser.value = null
        }
    }

    /**
     * Emits the user only when verified and not anonymous, otherwise null. Each time the mapping
     * runs, it also sets or clears the analytics user id.
     */
    val user: LiveData<User?> = Transformations.map(rawUser, UserMapper)
    /**
     * Raised in handleResult for auth request codes and in ensureAuthenticated, and cleared when
     * handleResult's completion callback runs.
     */
    val loading = MutableLiveData<Boolean>()
    val toastMessage = SingleEventLiveData<String>()
    val sending = MutableLiveData<Boolean>()
    /**
     * Becomes true once retriesLeft reaches zero and is never reset here.
     */
    val exhausted = MutableLiveData<Boolean>()
    /**
     * Counts successful sends only; failed or offline attempts leave it unchanged.
     */
    private var retriesLeft = VERIFICATION_EMAIL_RETRY_COUNT
    val verificationMessage = SingleEventLiveData<String>()

    // Only used for analytics purposes.
    var source: String? = null

    /**
     * Read from authManager on every access rather than from rawUser, so it reflects the current
     * user even before startVerification.
     */
    val verificationDescription: String
        get() {
            val user = authManager.currentUser
            val email = user?.email
            // A null user, an anonymous user, or a null or empty email all fall back to the
            // placeholder text.
            return if (user == null || user.isAnonymous || email.isNullOrEmpty()) {
                getApplication<Application>().getString(R.string.verify_email_empty_email_placeholder)
            } else {
                getApplication<Application>().getString(R.string.verify_email_description, user.name, user.email)
            }
        }

    fun startVerification(source: String? = null) {
        this.source = source
        authManager.addAuthStateListener(authListener)
        // Seeds rawUser with the current user so observers get a value without waiting for an auth
        // change.
        rawUser.value = authManager.currentUser
    }

    /** Starts tracking the signed-in user with no analytics source. */
    fun sendTrackEvent() = startVerification()

    /** Starts tracking the signed-in user with no analytics source. */
    fun setSource() = startVerification()

    override fun onCleared() {
        super.onCleared()
        // Unregisters the listener added in startVerification so the manager stops writing into
        // this cleared model.
        authManager.removeAuthStateListener(authListener)
    }

    fun signIn(activity: Activity, redirectUrl: String?) {
        signInWith(activity, redirectUrl)
    }

    fun signIn(fragment: Fragment, redirectUrl: String?) {
        signInWith(fragment, redirectUrl)
    }

    /**
     * Both signIn overloads funnel here, and the Activity or Fragment is passed on to authManager
     * untyped.
     */
    private fun signInWith(activityOrFragment: Any, redirectUrl: String?) {
        trackEvent("auth_start")
        authManager.signIn(activityOrFragment, redirectUrl);
    }

    /**
     * Logs the plain event and, when source is non-empty, a prefixed copy: with source "settings",
     * "auth_start" also logs "settings_auth_start".
     */
    private fun trackEvent(event: String) {
        Analytics.getInstance().logEvent(event)
        source?.let {
            if (it.isNotEmpty()) {
                Analytics.getInstance().logEvent(it + "_" + event)
            }
        }
    }

    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        onComplete: (User?, AuthResult?) -> Unit
    ) {
        handleResult(activity, requestCode, resultCode, data, onComplete)
    }

    fun onActivityResult(
        fragment: Fragment,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        onComplete: (User?, AuthResult?) -> Unit
    ) {
        handleResult(fragment, requestCode, resultCode, data, onComplete)
    }

    // Request codes of the sign-in and email verification screens
    private fun isAuthRequestCode(requestCode: Int): Boolean {
        // 13 is also the code ensureAuthenticated uses to launch VerifyEmailActivity.
        return requestCode == 12
                || requestCode == 13
    }

    private fun handleResult(
        activityOrFragment: Any,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        onComplete: (User?, AuthResult?) -> Unit
    ) {
        // Only the two auth request codes raise loading, but the completion callback below clears
        // it for any code that reaches it.
        if (isAuthRequestCode(requestCode))
            loading.value = true

        // The first lambda maps each SignInResult to an analytics event. The trailing lambda
        // receives the user and AuthResult.
        authManager.onActivityResult(
            activityOrFragment,
            requestCode,
            resultCode,
            data,
            { loginResult ->
                val eventName = when (loginResult) {
                    SignInResult.SUCCESS -> "auth_success"
                    SignInResult.FAILED -> "auth_failed"
                    SignInResult.CANCELLED -> "auth_cancelled"
                }
                trackEvent(eventName)
            }) { user: User?, authResult: AuthResult? ->
            loading.value = false
            // A toast appears only when the result carries a message; a null authResult shows
            // nothing.
            if (authResult?.hasMessage() == true) {
                toastMessage.value = authResult.message
            }
            // Starts an anonymous sign-in with a no-op callback, and onComplete runs without
            // waiting for it.
            removeAuthListener { _, _ -> }
            onComplete(user, authResult)
        }
    }

    /**
     * Starts an anonymous sign-in through authManager, passing callback on.
     */
    private fun removeAuthListener(callback: (User?, AuthResult?) -> Unit) {
        authManager.signInAnonymously(callback);
    }

    fun isLoading(): Boolean {
        // The value is null until something sets it, which reads as false.
        return loading.value ?: false
    }

    fun sendVerificationEmail(onComplete: ((success: Boolean) -> Unit)) {
        // When offline, reports through verificationMessage and fails at once, without calling
        // authManager or touching retriesLeft.
        if (!NetworkUtils.isConnected(getApplication<Application>())) {
            verificationMessage.value = noConnectionMessage
            onComplete(false)
            return
        }

        authManager.sendVerificationEmail { success ->
            if (success) {
                // Starting from 6, the sixth successful send takes the count to 0 and sets
                // exhausted. Later sends push it below zero without setting exhausted again.
                retriesLeft--;
                if (retriesLeft == 0) {
                    exhausted.value = true;
                }
            }
            if (success) {
                val user = AuthManager.getInstance().currentUser
                // A successful send for a user without an email logs a non-fatal exception and
                // sets no message.
                if (user == null || user.email.isNullOrEmpty()) {
                    Crashlytics.logException(RuntimeException("Email is null for the user " + user?.uid))
                } else {
                    verificationMessage.value = getApplication<App>().getString(R.string.verification_email_sent_to, user.email)
                }
            } else {
                verificationMessage.value = getApplication<App>().getString(R.string.verification_email_failed)
            }

            // Called after every send result, whether or not it succeeded.
            onComplete(success)
        }
    }

    private val noConnectionMessage: String
        get() = getApplication<App>().getString(R.string.please_connect_to_internet_and_retry)

    fun checkEmailVerified(onComplete: ((isVerified: Boolean) -> Unit)) {
        if (!NetworkUtils.isConnected(getApplication<Application>())) {
            verificationMessage.value = noConnectionMessage
            onComplete(false)
            return
        }

        // A null user from the reload counts as not verified.
        authManager.reloadUser { user ->
            val isVerified = user?.isVerified ?: false
            if (!isVerified) {
                verificationMessage.value =
                    getApplication<App>().getString(R.string.email_not_verified)
            }

            // Forces an ID token refresh and ignores its result, so onComplete is called without
            // waiting for it.
            if (isVerified) {
                // Refresh the ID token
                AuthManager.getInstance().getIdToken(true) { _, _ -> }
            }
            onComplete(isVerified)
        }
    }

    /**
     * Chooses among three routes: the legacy sign-in, a password user who must verify, or any
     * other user, who gets an anonymous sign-in and the callback at once.
     */
    fun ensureAuthenticated(activity: Activity, callback: () -> Unit) {
        if (isLegacyFlow()) {
            signIn(activity, null)
            loading.value = true
        } else if (AuthManager.getInstance().isPasswordSignIn()) {
            // Reloads first so the second isPasswordSignIn check sees fresh state. A user who is
            // still a password user gets the verification screen under code 13, and the result
            // returns through onActivityResult; otherwise the callback runs.
            AuthManager.getInstance().reloadUser { user ->
                if (AuthManager.getInstance().isPasswordSignIn()) {
                    val intent =
                        Intent(activity, VerifyEmailActivity::class.java)
                    activity.startActivityForResult(intent, 13)
                    loading.value = true
                } else {
                    callback()
                }
            }
        } else {
            // The anonymous sign-in starts with a no-op callback, and callback runs without
            // waiting for it.
            removeAuthListener { _, _ -> }
            callback();
        }
    }

    /** Signs out; `sending` stays true until the sign-out has finished. */
    fun signOut(context: Context, onComplete: (Boolean) -> Unit) {
        sending.value = true
        authManager.signOut(context) { success ->
            sending.value = false
            onComplete(success)
        }
    }

    fun resendVerificationEmail(
        context: Context,
        onComplete: ((success: Boolean) -> Unit)
    ) {
        // Follows the same pattern as signOut: sending stays true from the request until the
        // manager reports back.
        sending.value = true
        authManager.resendVerificationEmail(context, { success ->
            sending.value = false
            onComplete(success)
        })
    }

    /**
     * A stateless singleton shared by all instances, whose effect on Analytics happens on every
     * mapped value.
     */
    private object UserMapper : Function<User?, User?> {
        override fun apply(input: User?): User? {
            return if (input?.isVerified == true && !input.isAnonymous) {
                Analytics.getInstance().setUserId(input.uid)
                input
            } else {
                Analytics.getInstance().setUserId(null)
                null
            }
        }
    }

    private fun isLegacyFlow(): Boolean {
        return false
    }

    companion object {
        /**
         * The number of successful verification-email sends allowed per view model before
         * exhausted is set.
         */
        private const val VERIFICATION_EMAIL_RETRY_COUNT = 6
    }
}
