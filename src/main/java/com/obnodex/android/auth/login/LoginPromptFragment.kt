package com.obnodex.android.auth.login

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obnodex.android.R
import com.obnodex.android.auth.verify.VerifyEmailViewModel as AuthViewModel
import com.obnodex.android.ui.dialog.BottomSheetDialogBase
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.fragment_login_prompt.*

/**
 * A Fragment allows asking the user to sign in.
 *
 * It has three possible outcomes:
 *   - User logs in, and [LoginPromptListener.onLoginSucceeded] is called
 *   - The user wants to go to the home page, and
 *       [LoginPromptListener.onHomeRequested] is called
 *   - The user taps back, and
 *       [LoginPromptListener.onBackRequested] is called, so the app can decide how to handle it.
 */
class LoginPromptFragment : BottomSheetDialogBase() {

    private val authViewModel by lazy {
        ViewModelProviders.of(this).get(AuthViewModel::class.java)
    }

    var listener: LoginPromptListener? = null

    private var analyticsPrefix: String? = null

    override fun getFragmentTag(): String =
        "LoginPromptFragment"

    interface LoginPromptListener {

        fun onLoginSucceeded()

        fun onHomeRequested()

        fun onBackRequested()
    }

    companion object {

        /**
         * Creates a [LoginPromptFragment] with the given listener and analytics prefix.
         */
        fun createInstance(
            listener: LoginPromptListener,
            analyticsPrefix: String?
        ): LoginPromptFragment {
            // The listener is a plain field and is not kept in the arguments, so a recreated
            // fragment starts with none until showLoginPrompt sets it again.
            return LoginPromptFragment().apply {
                this.listener = listener
                // Outside taps and back don't close the sheet on their own; back is handled by the
                // key listener in setupButtons.
                isCancelable = false
                val args = Bundle()
                // The prefix goes in the arguments so it survives recreation, unlike the listener;
                // null is allowed.
                args.putString("auth_analytics_prefix_key", analyticsPrefix)
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analyticsPrefix = arguments?.getString("auth_analytics_prefix_key")
        Analytics.getInstance().setCurrentScreen(activity, "login_prompt", this.javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_login_prompt, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs once the view exists, so the views the observers touch are already inflated.
        observeViewModel()

        setupButtons()
    }

    private fun setupButtons() {
        // Button to go To Home
        btGoToHome?.setOnClickListener {
            Analytics.getInstance().logSelectContentButton("auth_prompt_home")
            listener?.onHomeRequested()
        }

        // Button to log in
        btLogin?.setOnClickListener {
            Analytics.getInstance().logSelectContentButton("auth_prompt_login")
            authViewModel.signIn(this@LoginPromptFragment, null)
        }

        // Intercept the back key, so the listener decides what happens when the user taps back
        dialog?.setOnKeyListener { _, i, keyEvent ->
            if (keyEvent.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener true
            if (i == KeyEvent.KEYCODE_BACK) {
                Analytics.getInstance()
                    .logSelectContentButton("auth_prompt_back")
                listener?.onBackRequested()
                // Consuming back keeps the dialog open; the listener decides whether anything
                // closes.
                return@setOnKeyListener true
            }
            false
        }
    }

    private fun observeViewModel() {
        // Observe for changes in the user's session.
        authViewModel.apply {
            startVerification(analyticsPrefix)

            user.observe(this@LoginPromptFragment, Observer { authResult ->
                if (authResult != null) {
                    listener?.onLoginSucceeded()
                    safeDismiss()
                }
            })

            loading.observe(this@LoginPromptFragment, Observer { loading ->
                if (loading == true) {
                    progressBar?.apply {
                        visibility = View.VISIBLE
                    }
                    btLogin?.apply {
                        visibility = View.GONE
                    }
                } else {
                    progressBar?.apply {
                        visibility = View.GONE
                    }
                    btLogin?.apply {
                        visibility = View.VISIBLE
                    }
                }
            })

            toastMessage.observe(this@LoginPromptFragment, Observer {
                if (it == null) return@Observer
                context?.apply { ToastUtils.showToast(this, it) }
            })
        }
    }

    /**
     * Dismisses the sheet while it is attached; state loss is allowed, because the signed-in user
     * can arrive after the host has saved its state.
     */
    private fun safeDismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards the result of the sign-in started with this fragment; the completion callback
        // is ignored.
        authViewModel.onActivityResult(this, requestCode, resultCode, data) { _, _ -> }
    }
}
