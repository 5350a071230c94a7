package com.obnodex.android.auth.login

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obnodex.android.BaseActivity
import com.obnodex.android.auth.verify.VerifyEmailViewModel as AuthViewModel

/**
 * A helper class for host Activities to use the [LoginPromptFragment].
 */
abstract class LoginPromptHostActivity : BaseActivity() {

    /**
     * Scoped to this activity, so it is a separate instance from the one LoginPromptFragment gets
     * with its own scope.
     */
    private val authViewModel by lazy {
        ViewModelProviders.of(this).get(AuthViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startAuthVerification()
    }

    private fun dismissLoginPrompt() {
        val existingPrompt = supportFragmentManager.findFragmentByTag("LoginPromptFragment")
        if (existingPrompt != null && existingPrompt.isAdded) {
            // Won't throw if the activity state is already saved; the removal can then be lost
            // when the state is restored.
            supportFragmentManager.beginTransaction().remove(existingPrompt).commitAllowingStateLoss()
        }
    }

    /**
     * Shows the login prompt, using the given [listener] callbacks.
     *
     * Only shows this prompt if there is not an existing [LoginPromptFragment] already attached to
     * the state of the activity.
     */
    protected open fun showLoginPrompt(listener: LoginPromptFragment.LoginPromptListener) {
        val tag = "LoginPromptFragment"
        val existingPrompt = supportFragmentManager.findFragmentByTag(tag)

        // An attached prompt is reused and only its listener is swapped, so repeated calls never
        // stack a second sheet.
        if (existingPrompt != null && existingPrompt.isAdded) {
            // Throws if some other fragment was added under the same tag.
            val lpf = existingPrompt as LoginPromptFragment
            lpf.listener = listener
        } else {
            // Read at show time, so setAnalyticsPrefix only affects prompts created after it is
            // called.
            val analyticsPrefix = authViewModel.source
            val loginPrompt = LoginPromptFragment.createInstance(listener, analyticsPrefix)
            loginPrompt.show(supportFragmentManager, tag)
        }
    }

    /**
     * Starts the view model's verification with its default prefix.
     */
    private fun startAuthVerification() {
        authViewModel.startVerification()
    }

    /**
     * This allows to use a custom analytics event prefix to clear the distinction between multiple
     * instances of login event triggers.
     */
    fun setAnalyticsPrefix(prefix: String) {
        authViewModel.source = (prefix)
    }

    /**
     * Observes the signed-in user, showing the [LoginPromptFragment] when there is none
     * and dismissing it (if any) otherwise.
     */
    protected fun observeAuthResult(listener: LoginPromptFragment.LoginPromptListener) {
        authViewModel.user.observe(this, Observer { user ->
            if (user == null) {
                showLoginPrompt(listener)
            } else {
                dismissLoginPrompt()
            }
        })
    }
}
