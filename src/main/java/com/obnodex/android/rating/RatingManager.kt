/*
 * Decides when the rating dialog appears, keeping its state in AppPreferences as a rated date and
 * a rated version code. The first check finds a zero date and backdates it so the prompt falls due
 * about a day later; postponeRating backdates the same way. markRated stores version 5 and the
 * current time, which blocks further prompts. showRatingIfNeeded links this decision to showing
 * RatingDialogFragment.
 */
package com.obnodex.android.rating

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obnodex.core.AppPreferences
import java.util.Calendar

object RatingManager {

    fun shouldShowRating(): Boolean {
        val ratedVersionCode = AppPreferences.getRatedVersion()
        val ratedDate = AppPreferences.getRatedDate()
        val daysToNextRating = FirebaseRemoteConfig.getInstance().getLong("days_to_next_rating")

        // One day is 24 * 60 * 60_000 = 86,400,000 ms. With days_to_next_rating 7, the first call
        // stores now minus 6 days, and the elapsed-time test passes once more than 7 days have
        // passed since that stored date.
        return if (ratedDate == 0L) {
            scheduleNextRatingPrompt()
            false
        } else {
            // 5 is stored once the user has answered the prompt
            FirebaseRemoteConfig.getInstance().getBoolean("rating_feature_enabled")
                    && AppPreferences.isSearched()
                    && ratedVersionCode != 5
                    && Calendar.getInstance().timeInMillis - ratedDate > daysToNextRating * 24 * 60 * 60_000
        }
    }

    // Backdates the stored date so the prompt becomes due one day from now
    private fun scheduleNextRatingPrompt() {
        val daysToNextRating = FirebaseRemoteConfig.getInstance().getLong("days_to_next_rating")
        val dateMillis = Calendar.getInstance().timeInMillis
        val durationToNextRating = dateMillis - (daysToNextRating - 1) * 24 * 60 * 60_000
        AppPreferences.setRatedDate(durationToNextRating)
    }

    fun markRated() {
        AppPreferences.setRatedVersion(5)
        AppPreferences.setRatedDate(Calendar.getInstance().timeInMillis)
    }

    fun showRatingIfNeeded(baseActivity: AppCompatActivity) {
        if (shouldShowRating()) {
            val fragment = RatingDialogFragment.create()
            fragment.show(baseActivity.supportFragmentManager, fragment.getScreenName())
        }
    }

    fun postponeRating() {
        scheduleNextRatingPrompt()
    }
}
