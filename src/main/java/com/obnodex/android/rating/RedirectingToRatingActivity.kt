/*
 * Shows a countdown screen before opening the remote-config custom_rating_url. A Timer thread
 * ticks every second, and each tick hops to the UI thread to decrement remainingSeconds, update
 * the counter and fade a view back in. When the count reaches zero, the activity opens the URL,
 * logs the event and finishes. cancelTimer runs on redirect, back and destroy, so the timer thread
 * stops whichever way the screen is left.
 */
package com.obnodex.android.rating

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.app.res.ToolbarBuilder
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import java.util.Timer
import java.util.TimerTask

class RedirectingToRatingActivity : BaseActivity() {

    /**
     * This is read once, when the activity is constructed. A value of 5 shows 4, 3, 2, 1, 0 and
     * redirects on the fifth tick, about five seconds in. A value of 0 or less still waits for the
     * first tick, then redirects.
     */
    private var remainingSeconds = FirebaseRemoteConfig.getInstance().getLong("rating_redirection_delay")
    /**
     * The timer thread is not a daemon, so it keeps running until cancelTimer runs on redirect,
     * back or destroy.
     */
    private val timer = Timer("RedirectionTimer", false)

    private fun onTimerTick() {
        runOnUiThread {
            // The decrement runs inside runOnUiThread, so the counter is changed only on the UI
            // thread.
            remainingSeconds--
            findViewById<TextView>(ViewIds.Id.tvTimerCounter).text = remainingSeconds.toString()
            ObjectAnimator.ofFloat(findViewById<RelativeLayout>(ViewIds.Id.hotelDadEntry), "alpha", 0.3f, 1f)
                .start()
            if (remainingSeconds <= 0) {
                redirectToRating()
            }
        }
    }

    private fun redirectToRating() {
        cancelTimer()
        val customRatingUrl = FirebaseRemoteConfig.getInstance().getString("custom_rating_url")
        // If the URL is empty, nothing opens, but the event is still logged and the activity still
        // finishes.
        if (customRatingUrl != null && customRatingUrl.isNotEmpty()) {
            Utils.openUrl(this, customRatingUrl)
        }

        Analytics.getInstance().logEvent("opened_ps_with_url")

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_redirecting)

        ViewCompat.setElevation(
            findViewById<RelativeLayout>(ViewIds.Id.rlTimerView),
            Utils.dpToPx(this, 10f).toFloat()
        )

        ViewCompat.setElevation(
            findViewById<TextView>(ViewIds.Id.tvTimerCounter),
            Utils.dpToPx(this, 4f).toFloat()
        )

        findViewById<TextView>(ViewIds.Id.tvTimerCounter).text = remainingSeconds.toString()

        // The first tick comes after 1000 ms, and later ticks every 1000 ms after that.
        timer.schedule(object : TimerTask() {
            override fun run() {
                onTimerTick()
            }
        }, 1000, 1000)

        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.Id.toolbar))
        supportActionBar?.let {
            ToolbarBuilder.create(this, it, findViewById<Toolbar>(ViewIds.Id.toolbar))
                .showHomeAsUp()
                .useCloseIcon()
                .setTitleRes(R.string.redirecting)
                .apply()
        }
    }

    /**
     * The home button, shown as a close icon, goes through onBackPressed, so the timer is
     * cancelled and the cancellation is logged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun cancelTimer() {
        timer.cancel()
    }

    override fun onBackPressed() {
        cancelTimer()
        Analytics.getInstance()
            .logEvent("rating_redirection_cancelled")
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        Analytics.getInstance().setCurrentScreen(
            this,
            "rating_ps_redirection_screen",
            "RedirectingToRatingActivity"
        )
    }

    override fun onDestroy() {
        cancelTimer()
        super.onDestroy()
    }
}
