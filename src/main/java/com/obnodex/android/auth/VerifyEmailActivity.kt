/*
 * Screen that asks a signed-in user to confirm their email address. On creation it sends a
 * verification email through VerifyEmailViewModel and observes that model's resend-limit flag and
 * toast messages. The proceed button asks the model whether the email is verified, and the screen
 * finishes with RESULT_OK only if it is. Back or up navigation instead reports RESULT_CANCELED.
 * Each button swaps to a progress view while its request runs and is restored in the request's
 * callback.
 */
package com.obnodex.android.auth

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.app.res.ToolbarBuilder
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.auth.verify.VerifyEmailViewModel
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.activity_verify_email.*

class VerifyEmailActivity : BaseActivity() {

    // Lazy, so the ViewModel is fetched once, after the activity exists; the getter below returns
    // that same instance every time.
    private val authViewModelLazy = lazy {
        ViewModelProviders.of(this).get(VerifyEmailViewModel::class.java)
    }
    private val authViewModel: VerifyEmailViewModel
        get() = authViewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because every setup call below reaches views from this layout through
        // synthetic accessors.
        setContentView(R.layout.activity_verify_email)
        setupLogo()
        setupAuthObservers()
        setupDescription()
        setupButtons()
        setupToolbar()
    }

    private fun setupLogo() {
        ViewCompat.setElevation(ivVerifyLogo, Utils.dpToPx(this, 10F).toFloat())
        ToolbarBuilder.applyTopPadding(this, ivVerifyLogo)
    }

    private fun setupAuthObservers() {
        authViewModel.setSource()
        // The first verification email is sent as soon as the screen is created, not on a button
        // press.
        checkVerification()

        // When true, this hides the resend row and shows the limit message filled with the
        // remote-config limit. False or null shows the row again and removes the message.
        authViewModel.exhausted.observe(this, Observer { exhausted: Boolean? ->
            if (exhausted == true) {
                llNotReceivedContainer?.visibility = View.INVISIBLE
                tvResendLimitCrossed?.text = getString(R.string.email_resend_limit, AppRemoteConfig.getEmailResendLimit())
                tvResendLimitCrossed?.visibility = View.VISIBLE
            } else {
                llNotReceivedContainer?.visibility = View.VISIBLE
                tvResendLimitCrossed?.visibility = View.GONE
            }
        })

        // Null messages are ignored; each non-null value is shown as a toast.
        authViewModel.verificationMessage.observe(this, Observer { message ->
            message?.let { ToastUtils.showToast(this, it) }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            ToolbarBuilder.create(this, it, toolbar)
                .showHomeAsUp()
                .useCloseIcon()
                .makeBackgroundTransparent()
                .setTitle("")
                .apply()
        }
    }

    private fun setupButtons() {
        btnLogin?.setOnClickListener {
            setLoginLoading(true)
            Analytics.getInstance().logSelectContentButton("auth_verify_email_verified_click")
            // On true the activity closes with RESULT_OK. On false only the button is restored, so
            // the user can check again.
            authViewModel.checkEmailVerified {
                if (it) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    setLoginLoading(false)
                }
            }
        }

        btnResendEmail?.setOnClickListener {
            Analytics.getInstance().logSelectContentButton("auth_verify_email_resend_click")
            // Resending reuses checkVerification, which hides and disables the resend button until
            // the send callback fires, so repeated taps cannot start overlapping sends.
            checkVerification()
        }
    }

    private fun setupDescription() {
        tvVerifyDescription?.apply {
            text = authViewModel.verificationDescription
        }
    }

    private fun checkVerification() {
        setResendLoading(true)
        authViewModel.sendVerificationEmail {
            setResendLoading(false)
        }
    }

    override fun onBackPressed() {
        // Logs the cancellation and reports RESULT_CANCELED. It is also reached from the toolbar
        // close icon through onSupportNavigateUp.
        super.onBackPressed()
        Analytics.getInstance().logSelectContentButton("auth_verify_email_cancel")
        setResult(Activity.RESULT_CANCELED)
    }

    private fun setLoginLoading(isLoading: Boolean) {
        if (isLoading) {
            // The label is cleared so the progress indicator takes the button's place; the else
            // branch restores the label from resources.
            btnLogin?.text = null
            btnLogin?.isEnabled = false
            btnLoginProgress?.visibility = View.VISIBLE
        } else {
            btnLogin?.text = getString(R.string.verify_email_btn_proceed)
            btnLogin?.isEnabled = true
            btnLoginProgress?.visibility = View.GONE
        }
    }

    private fun setResendLoading(isLoading: Boolean) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // the progress view shows.
        btnResendEmail?.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        btnResendEmail?.isEnabled = !isLoading
        btnResendEmailProgress?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow, drawn as a close icon, behaves exactly like back, including the analytics
        // event and the result.
        onBackPressed()
        return true
    }

    override fun onStart() {
        super.onStart()
        // Logged in onStart, so the event repeats each time the screen becomes visible again, not
        // only on creation.
        Analytics.getInstance().logEvent("show_auth_verify_email_screen")
        Analytics.getInstance().setCurrentScreen(this, "auth_verify_email_screen", VerifyEmailActivity::class.java.simpleName)
    }
}
