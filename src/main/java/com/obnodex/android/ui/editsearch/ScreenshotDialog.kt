/*
 * Shows a dialog that captures a screenshot of a supplied view, previews it, and lets the user
 * share the image together with a message that contains a generated link. The create factory
 * stores the capture settings in plain fields rather than fragment arguments, so a freshly
 * recreated instance has no view to capture and takes the capture-failure path. Once the activity
 * exists, onActivityCreated runs three steps in order: it wires the toolbar, starts the
 * ScreenshotTask, and asks DynamicLinkViewModel for a link. Success from the capture arms the
 * share and retry buttons. Link results fill the share text, and link errors show toasts and may
 * reveal retry.
 */
package com.obnodex.android.ui.editsearch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.app.res.ToolbarBuilder
import com.crashlytics.android.Crashlytics
import com.obnodex.android.R
import com.obnodex.android.deeplink.model.pojo.DynamicLinkGenerationError
import com.obnodex.android.deeplink.viewmodel.DynamicLinkViewModel
import com.obnodex.android.ui.dialog.DialogFragmentBase
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.ScreenshotTask
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils

import kotlinx.android.synthetic.main.dialog_fragment_screenshot.*

import java.io.File
import java.lang.ref.WeakReference

class ScreenshotDialog() : DialogFragmentBase() {

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Held only until onDestroyView, which clears it so the dialog does not keep the captured view
     * alive.
     */
    private var captureView: View? = null
    private var dismissListener: DismissListener? = null
    private var fullPage: Boolean = false
    private var captureWidth: Int = 0
    private var captureHeight: Int = 0
    var shareForm: SearchFormData? = null
    var campaign: String? = null

    /**
     * Scoped to this fragment and created lazily, on first use in setupViewModelObservers or in
     * the retry click.
     */
    private val dynamicLinkGeneratorViewModel by lazy {
        ViewModelProviders.of(this).get(DynamicLinkViewModel::class.java)
    }

    companion object {
        /**
         * Copies every argument into the new instance through the setters; captureView is the only
         * one that must be non-null for capture to succeed.
         */
        fun create(
            captureView: View,
            dismissListener: DismissListener?,
            fullPage: Boolean,
            width: Int,
            height: Int,
            shareForm: SearchFormData?,
            campaign: String?
        ): ScreenshotDialog {
            val dialog = ScreenshotDialog()

            dialog.setCaptureView(captureView)
            dialog.setFullPage(fullPage)
            dialog.setDismissListener(dismissListener)
            dialog.setCaptureWidth(width)
            dialog.setCaptureHeight(height)
            dialog.shareForm = shareForm
            dialog.campaign = campaign

            return dialog
        }
    }

    fun setCaptureView(captureView: View?) {
        this.captureView = captureView
    }

    fun setDismissListener(dismissListener: DismissListener?) {
        this.dismissListener = dismissListener
    }

    fun setFullPage(fullPage: Boolean) {
        this.fullPage = fullPage
    }

    fun setCaptureWidth(captureWidth: Int) {
        this.captureWidth = captureWidth
    }

    fun setCaptureHeight(captureHeight: Int) {
        this.captureHeight = captureHeight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyTheme()
    }

    override fun onStart() {
        super.onStart()

        applyStatusBarStyle()
        Analytics.getInstance().logEvent("show_screenshot_dialog")
        Analytics
            .getInstance()
            .setCurrentScreen(activity, "screenshot_dialog_screen", javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_screenshot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setupToolbar()

        // Capture and link generation both run asynchronously, so the preview and the share
        // message can appear in either order.
        captureScreenshot()

        setupViewModelObservers()
    }

    private fun setupViewModelObservers() {
        // Generation is requested before the observers below are attached; observers attached
        // afterwards still receive a result that was already posted, because LiveData hands its
        // latest value to each new observer.
        dynamicLinkGeneratorViewModel.generateDynamicLink(shareForm, campaign)

        dynamicLinkGeneratorViewModel.loading.observe(this, Observer { loading ->

            linkProgressbar?.let { view ->
                view.visibility = if (loading == true) View.VISIBLE else View.GONE
            }

        })

        // A null link is ignored, so the share message and share button stay hidden until a real
        // link arrives or the fallback is used.
        dynamicLinkGeneratorViewModel.link.observe(this, Observer { link ->

            link?.let {
                fillShareMessage(it)
            }

        })

        dynamicLinkGeneratorViewModel.error.observe(this, Observer { dynamicLinkGenerationError ->

            var showRetry = false

            // MISSING_FORM_DATA falls back to a fixed share link and keeps retry hidden. The
            // network, server and unknown errors each show a toast and reveal retry. Any other
            // value, including null, leaves showRetry false and so hides retry.
            when (dynamicLinkGenerationError) {

                DynamicLinkGenerationError.MISSING_FORM_DATA -> {
                    showRetry = false
                    fillShareMessage("https://links.example/share")
                }

                DynamicLinkGenerationError.INTERNET_ERROR -> {
                    showRetry = true
                    ToastUtils.showErrorToast(activity, getString(R.string.no_internet_connection_available))
                }

                DynamicLinkGenerationError.SERVER_ERROR -> {
                    showRetry = true
                    ToastUtils.showErrorToast(activity, getString(R.string.server_error))
                }

                DynamicLinkGenerationError.UNKNOWN_ERROR -> {
                    showRetry = true
                    ToastUtils.showErrorToast(activity, getString(R.string.toast_error_unknown))
                }

                else -> {}
            }

            // Making the button visible does not make it clickable, because its listener is
            // attached only in onScreenCaptured.
            btRetry?.let { view ->
                view.visibility = if (showRetry) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * The message is formatted from the link and the app name. The text field and the share button
     * are revealed only from here.
     */
    private fun fillShareMessage(link: String) {
        etShareMessage?.let { view ->
            view.setText(getString(R.string.screenshot_default_share_message, link, getString(R.string.app_name)))
        }

        etShareMessage?.let { view ->
            view.visibility = View.VISIBLE
        }

        btShare?.let { view ->
            view.visibility = View.VISIBLE
        }
    }

    private fun setupToolbar() {
        // Navigation taps close the dialog, and onDestroyView then notifies the dismiss listener.
        toolbar?.setNavigationOnClickListener {
            dismiss()
        }

        context?.let {
            ToolbarBuilder.applyTopPadding(it, toolbar)
        }
    }

    private fun captureScreenshot() {
        // The flash overlay gives visual feedback and is hidden again after 300 ms. The progress
        // bar stays visible until capture succeeds.
        flash?.visibility = View.VISIBLE

        progressbar?.visibility = View.VISIBLE

        // Hide the flash overlay shortly after it was shown
        Handler().postDelayed({
            // The delayed block can run after the fragment has detached, so the overlay is touched
            // only while an activity is still present.
            if (activity != null) {
                flash?.visibility = View.GONE
            }
        }, 300)

        activity?.let { safeActivity ->
            if (captureView != null) {

                // The task receives only a weak reference to the activity. The fullPage flag and
                // the width and height fields are passed straight through to it.
                ScreenshotTask(WeakReference<Activity>(safeActivity), object : ScreenshotTask.ScreenshotListener {
                    override fun onScreenCaptured(screenshotFile: File, bitmap: Bitmap?) {
                        // The task can finish after the dialog has closed, so its result is
                        // dropped if the fragment is no longer attached.
                        if (isNotAttached()) {
                            return
                        }

                        progressbar?.visibility = View.GONE

                        ivImage?.visibility = View.VISIBLE
                        ivImage?.setImageBitmap(bitmap)

                        btShare?.setOnClickListener {
                            shareScreenshot(screenshotFile)
                        }

                        // Retry asks for a new link with the same form and campaign; the existing
                        // observers then handle the new outcome.
                        btRetry?.setOnClickListener {
                            dynamicLinkGeneratorViewModel.generateDynamicLink(shareForm, campaign)
                        }
                    }

                    override fun onCaptureFailed(error: Throwable?) {
                        handleCaptureError(error)
                    }

                }, fullPage, captureWidth, captureHeight).execute(captureView)

            } else {
                handleCaptureError(RuntimeException("Failed because the view to capture is null"))
            }
        }
    }

    private fun shareScreenshot(screenshotFile: File) {
        activity?.let { safeActivity ->
            Analytics.getInstance().logSelectContentButton("screenshot_share_button")

            // FileProvider requires this authority to match the provider declared for the app,
            // otherwise getUriForFile throws.
            val uri = FileProvider.getUriForFile(safeActivity, "com.obnodex.android.provider", screenshotFile)

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // This flag lets the receiving app read the content URI without the file being made
            // public.
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            shareIntent.type = "*/*"
            // The message text is attached only when it is non-empty. Before a link arrives, only
            // the image is sent.
            if (etShareMessage.text.isNotEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, etShareMessage.text.toString())
            }
            val chooser = Intent.createChooser(shareIntent, resources.getString(R.string.screenshot_share_with))

            // If no installed app can handle the send intent, the user gets a toast and the dialog
            // closes instead of opening the chooser.
            if (activity?.packageManager?.let { shareIntent.resolveActivity(it) } != null) {
                startActivity(chooser)
            } else {
                ToastUtils.showToast(safeActivity, getString(R.string.screenshot_sorry_no_apps_to_share))
                dismiss()
            }

        }
    }

    /**
     * Every capture failure logs the throwable when one is given, shows a toast and closes the
     * dialog. Nothing happens once the fragment is detached.
     */
    private fun handleCaptureError(error: Throwable?) {
        if (isNotAttached()) {
            return
        }

        if (error != null) {
            error.printStackTrace()
            Crashlytics.logException(error)
        }

        activity?.let {
            ToastUtils.showToast(it, getString(R.string.screenshot_failed_to_take_screenshot))
        }

        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The listener is called whenever the view is destroyed, not only when the user dismisses
        // the dialog.
        dismissListener?.onDismiss()
        captureView = null
    }

    override fun getScreenName() = "ScreenshotDialog"

}
