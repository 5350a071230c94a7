/*
 * Shows a non-cancelable rating dialog whose buttons and message depend on the star count compared
 * with the remote-config rating_threshold. Star changes flow from setupRatingBar into
 * updateButtonVisibility and updateRatingMessage. Any button click dismisses the dialog and hands
 * the outcome to RatingManager: Skip postpones the prompt, and every other button marks it rated.
 * Low ratings lead to a prefilled feedback email; high ones lead to RedirectingToRatingActivity or
 * straight to the Play Store, depending on is_custom_rating and custom_rating_url. onResume
 * records the prompt as shown and cancels the rating reminder through PushNotificationHandler.
 */
package com.obnodex.android.rating

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.notification.PushNotificationHandler
import com.obnodex.android.ui.dialog.DialogFragmentBase
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.AppPreferences

class RatingDialogFragment : DialogFragmentBase(), View.OnClickListener {

    companion object {

        /**
         * With isCancelable false, back presses and outside taps do not close the dialog, so it
         * closes only through the dismiss() call in onClick.
         */
        fun create(): RatingDialogFragment {
            val fragment = RatingDialogFragment()
            fragment.isCancelable = false
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_fragment_rating, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDialogWindow()
        setupRatingBar()
        setupButtons()

        // This only logs which variant of the review flow is active; openReviewPage reads the flag
        // again when a button is clicked.
        if (FirebaseRemoteConfig.getInstance().getBoolean("is_custom_rating")) {
            Analytics.getInstance().logEvent("custom_rating_enable")
        } else {
            Analytics.getInstance().logEvent("custom_rating_disabled")
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().setCurrentScreen(
            activity,
            "rating_dialog_screen",
            "RatingDialogFragment"
        )

        // This runs on each resume, not only the first.
        AppPreferences.setRatingNotificationShown(true)
        PushNotificationHandler.cancelRatingReminder()
    }

    private fun setupButtons() {
        // One listener serves all four buttons, and onClick tells them apart by view id.
        val listener = this
        requireView().findViewById<Button>(ViewIds.Id.btSkip).setOnClickListener(listener)
        requireView().findViewById<Button>(ViewIds.Id.btWriteUs).setOnClickListener(listener)
        requireView().findViewById<Button>(ViewIds.Id.btReviewOnPlaystore).setOnClickListener(listener)
        requireView().findViewById<Button>(ViewIds.Id.btNeverAskAgain).setOnClickListener(listener)
    }

    private fun openReviewPage() {
        // The redirect activity is used only when the flag is on and the URL is non-empty; an
        // empty remote string falls back to the Play Store. The URL is not passed in the intent,
        // because RedirectingToRatingActivity reads it again from remote config.
        if (FirebaseRemoteConfig.getInstance().getBoolean("is_custom_rating")) {
            val ratingUrl = FirebaseRemoteConfig.getInstance().getString("custom_rating_url")
            if (ratingUrl != null && ratingUrl.isNotEmpty()) {
                Analytics.getInstance().logEvent("open_ps_with_url")
                val intent = Intent(context, RedirectingToRatingActivity::class.java)
                startActivity(intent)
            } else {
                openPlayStoreDirectly()
            }
        } else {
            openPlayStoreDirectly()
        }
    }

    private fun openPlayStoreDirectly() {
        Analytics.getInstance()
            .logEvent("open_ps_directly")
        Utils.openPlayStore(activity)
    }

    private fun sendFeedbackEmail() {
        val feedbackEmail = "feedback@mail.example"
        val numberOfAddresses = 1
        // Builds a one-element recipient array in the form that Utils.sendEmail takes.
        val addresses = arrayOfNulls<String>(numberOfAddresses)
        for (i in 0 until numberOfAddresses) {
            addresses[i] = feedbackEmail
        }

        val appVersion = "App version : 1.4.0"
        val osVersion = "\nOS version : " + Build.VERSION.RELEASE
        val deviceModel = "\nDevice : " + Build.MODEL
        // The rating is truncated to whole stars, so 3.5 is written as 3. The body ends with an
        // empty Feedback field for the user to fill in.
        val rating = "\nRating : " + requireView().findViewById<RatingBar>(ViewIds.Id.ratingBar).rating.toInt()
        val feedback = "\nFeedback : "
        Utils.sendEmail(
            context,
            addresses,
            "Feedback",
            appVersion + osVersion + deviceModel + rating + feedback
        )
    }

    private fun setupDialogWindow() {
        // Removes the title bar and makes the window background transparent, so only the layout's
        // own background shows.
        this.dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun setupRatingBar() {
        val ratingBar: RatingBar? = requireView().findViewById(ViewIds.Id.ratingBar)
        ratingBar?.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            // fromUser is ignored, so programmatic changes update the UI too. The threshold is
            // fetched on every change, so the current remote value always applies.
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                val numStars = rating.toInt()
                val threshold = FirebaseRemoteConfig.getInstance().getLong("rating_threshold")
                updateButtonVisibility(numStars, threshold)
                updateRatingMessage(numStars, threshold)
            }
        }
    }

    /**
     * With threshold 3, 0 stars asks the user to tap, 1 to 3 stars ask how to improve, and 4 or 5
     * stars thank the user. If the threshold is 0 or less, the range 1..threshold is empty and any
     * nonzero rating gets the happy message.
     */
    private fun updateRatingMessage(numStars: Int, threshold: Long) {
        if (numStars == 0) {
            requireView().findViewById<TextView>(ViewIds.Id.tvRateMessage)!!.text = getString(R.string.tap_on_the_stars_above)
        } else if (numStars.toLong() in 1..threshold) {
            requireView().findViewById<TextView>(ViewIds.Id.tvRateMessage).text =
                getString(R.string.we_would_love_to_know_how_to)
        } else {
            requireView().findViewById<TextView>(ViewIds.Id.tvRateMessage).text =
                getString(R.string.we_re_happy_you_like_what_you_see)
        }
    }

    /**
     * This uses the same split as the message. With threshold 3, 2 stars shows Skip, Write us and
     * Never ask again and hides Review on Play Store; 4 stars hides Write us and shows Review
     * instead. Skip and Never ask again show for any nonzero rating.
     */
    private fun updateButtonVisibility(numStars: Int, threshold: Long) {
        requireView().findViewById<Button>(ViewIds.Id.btSkip).visibility =
            if (numStars > 0) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(ViewIds.Id.btWriteUs).visibility =
            if (numStars.toLong() in 1..threshold) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(ViewIds.Id.btReviewOnPlaystore).visibility =
            if (numStars > threshold) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(ViewIds.Id.btNeverAskAgain).visibility =
            if (numStars <= 0) View.GONE else View.VISIBLE
    }

    /**
     * dismiss() runs first, and the rating is then read from the view. Every button except Skip
     * calls markRated, Never ask again included, which makes RatingManager.shouldShowRating return
     * false from then on.
     */
    override fun onClick(view: View?) {
        dismiss()
        // A null view falls into the else branch: the prompt is marked rated and none of the when
        // cases match.
        if (view != null && view.id == R.id.btSkip) {
            RatingManager.postponeRating()
            Analytics.getInstance()
                .logSelectContentButton("rating_skip")
        } else {
            RatingManager.markRated()
            val analyticsBundle = Bundle()
            analyticsBundle.putFloat(
                "selected_rating",
                requireView().findViewById<RatingBar>(ViewIds.Id.ratingBar).rating
            )
            Analytics.getInstance().logEventWithParams(
                "rating_selected",
                analyticsBundle
            )

            when (view?.id) {
                R.id.btWriteUs -> {
                    Analytics.getInstance()
                        .logSelectContentButton("rating_write_us")
                    sendFeedbackEmail()
                }
                R.id.btReviewOnPlaystore -> {
                    Analytics.getInstance()
                        .logSelectContentButton("rating_review_on_ps")
                    openReviewPage()
                }
                R.id.btNeverAskAgain -> Analytics.getInstance()
                    .logSelectContentButton("rating_never_ask_again")
            }
        }
    }

    /**
     * RatingManager also uses this value as the fragment tag when it shows the dialog.
     */
    override fun getScreenName(): String = "RatingDialogFragment"
}
