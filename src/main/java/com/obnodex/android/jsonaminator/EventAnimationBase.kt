/*
 * Loads a JSON event description from a subclass. If the event has a URL and the current time
 * falls within its start and end dates, it downloads a Lottie composition from that URL and plays
 * it in the given view. show parses with Gson, checks the date window, then hands the asynchronous
 * result to CompositionListener, which applies the composition, calls the subclass's trackShown
 * and reports success. Parse and date errors are logged to Crashlytics and treated as "do not
 * show", and a download failure reports false through the callback.
 */
package com.obnodex.android.jsonaminator

import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.obnodex.android.jsonaminator.pojo.EventData
import com.obnodex.android.utils.DateUtils
import java.util.Calendar

abstract class EventAnimationBase {

    /**
     * Raw JSON for EventData, read again on every show call, so a changed value takes effect on
     * the next call.
     */
    abstract fun getEventJson(): String

    abstract fun trackShown(eventId: String?)

    /**
     * Any parse error yields null and is logged, and show then does nothing.
     */
    private fun loadEventData(): EventData? {
        return try {
            Gson().fromJson(getEventJson(), EventData::class.java)
        } catch (e: Throwable) {
            Crashlytics.logException(e)
            null
        }
    }

    /**
     * Both bounds are inclusive and parsed as "dd-MM-yyyy"; a missing or unparseable bound returns
     * false.
     */
    private fun isWithinDateRange(data: EventData): Boolean {
        try {
            if (data.startDate == null || data.endDate == null) {
                return false
            }
            val start = DateUtils.parse(
                "dd-MM-yyyy",
                data.startDate
            )
            val end = DateUtils.parse(
                "dd-MM-yyyy",
                data.endDate
            )
            val now = Calendar.getInstance().time
            // The start bound is checked against the raw current instant, while the end bound is
            // checked against DateUtils.truncateToDay(now).
            return now.compareTo(start) >= 0 && DateUtils.truncateToDay(now).compareTo(end) <= 0
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
        return false
    }

    /**
     * Nothing happens, and callback is never invoked, when the data lacks a URL, falls outside its
     * dates, or context is null; otherwise the result arrives asynchronously through the
     * listeners.
     */
    fun show(context: Context?, lavBdAnimation: LottieAnimationView?,
             callback: ((success: Boolean) -> Unit)?) {
        val dataJson = loadEventData()
        if (dataJson?.url != null &&
            isWithinDateRange(dataJson)) {
            context ?: return
            LottieCompositionFactory.fromUrl(context, dataJson.url)
                .addListener(CompositionListener(dataJson, this, context, lavBdAnimation, callback))
                .addFailureListener(LottieListener<Throwable> { error ->
                    callback?.invoke(false)
                    Crashlytics.logException(error)
                })
        }
    }

    /**
     * Carries everything needed to finish show once loading completes; a null composition produces
     * no callback at all.
     */
    private class CompositionListener(private val data: EventData, private val base: EventAnimationBase,
                                      private val context: Context, private val view: LottieAnimationView?,
                                      private val callback: ((success: Boolean) -> Unit)?) : LottieListener<LottieComposition> {

        override fun onResult(composition: LottieComposition?) {
            composition?.let {
                // The animation is applied before trackShown and the success callback, and these
                // two still run when view is null.
                base.applyComposition(view, composition, data)
                base.trackShown(data.id)
                callback?.invoke(true)
            }
        }
    }

    private fun applyComposition(view: LottieAnimationView?, composition: LottieComposition, data: EventData) {
        view?.let {
            it.setComposition(composition)
            // INFINITE is -1, so inv() gives 0 and a non-looping animation plays once; loop that
            // is null or false counts as not looping.
            it.repeatCount = if (data.loop == true) LottieDrawable.INFINITE else LottieDrawable.INFINITE.inv()
            it.playAnimation()
        }
    }
}
