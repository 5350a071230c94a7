/*
 * Runs a flight search on a worker thread and relays its callbacks to one outer listener, adding
 * an animated progress value. startTicketSearch cancels any earlier search, starts a
 * FlightSearchRunnable with this object as its listener, and starts the animator. Completion,
 * cancel and error each stop or finish the animation, forward once, and then null the listener so
 * that later callbacks reach nobody. Callers must be on a Looper thread, since Handler() and
 * ValueAnimator both need one.
 */
package com.obnodex.android.progressivesearch.model

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.obnodex.android.progressivesearch.model.pojo.FilterData
import com.obnodex.android.progressivesearch.model.pojo.ProposalsData
import com.obnodex.android.ui.search.SearchFormData
import java.util.concurrent.TimeUnit

class FlightSearchTask : FlightSearchListener, Thread.UncaughtExceptionHandler {

    companion object {
        /**
         * Progress runs from 0 to this value, and onComplete also uses it as its finishing
         * duration in milliseconds.
         */
        const val PROGRESS_BAR_MAX_VAL = 1000
        const val PROGRESS_MAX_DURATION_SEC = 30L
    }

    private var flightSearchListener: FlightSearchListener? = null
    private var flightSearchRunnable: FlightSearchRunnable? = null
    private var flightSearchThread: Thread? = null

    private var progressAnimator: ValueAnimator? = null

    override fun onFilterCreated(filterData: FilterData) {
        flightSearchListener?.onFilterCreated(filterData)
    }

    override fun onSearchPartReceived(proposalsData: ProposalsData) {
        flightSearchListener?.onSearchPartReceived(proposalsData)
    }


    override fun onComplete(proposalsData: ProposalsData) {
        val currentProgress = getCurrentProgress()
        if (currentProgress < PROGRESS_BAR_MAX_VAL) {
            progressAnimator?.cancel()

            // Fills from the current value to the maximum in 1000 ms wherever it starts, and
            // onComplete is forwarded only when this ends.
            progressAnimator = ValueAnimator.ofInt(currentProgress, PROGRESS_BAR_MAX_VAL)
            progressAnimator?.duration = PROGRESS_BAR_MAX_VAL.toLong()
            progressAnimator?.addUpdateListener { valueAnimator ->
                onProgressUpdated(getCurrentProgress())
            }
            progressAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    notifyCompletion(proposalsData)
                }
            })
            progressAnimator?.start()

        } else {
            notifyCompletion(proposalsData)
        }
    }

    override fun onResultsCountUpdated(count: Int) {
        flightSearchListener?.onResultsCountUpdated(count)
    }

    private fun notifyCompletion(data: ProposalsData) {
        flightSearchListener?.onComplete(data)
        flightSearchListener = null
    }

    override fun onCancelled() {
        cancelProgressUpdate()
        flightSearchListener?.onCancelled()
        flightSearchListener = null
    }

    override fun onError(flightSearchError: SearchError) {
        cancelProgressUpdate()
        flightSearchListener?.onError(flightSearchError)
        flightSearchListener = null
    }

    override fun onProgressUpdated(progress: Int) {
        flightSearchListener?.onProgressUpdated(progress)
    }

    /**
     * Runs on the search thread, so the error is posted to the main thread before the listener's
     * onError is called.
     */
    override fun uncaughtException(thread: Thread, e: Throwable) {
        Handler(Looper.getMainLooper()).post {
            // After a new search starts, flightSearchThread points at the new thread, so a crash
            // of the old one is ignored.
            if (thread == flightSearchThread) {
                onError(SearchError.UN_CAUGHT_ERROR)
            }
        }
    }

    fun startTicketSearch(context: Context, searchFormData: SearchFormData, flightSearchListener: FlightSearchListener?) {
        // The previous listener gets onCancelled before it is replaced.
        cancelSearch()

        this.flightSearchListener = flightSearchListener

        // Handler() binds to the calling thread's Looper.
        flightSearchRunnable = FlightSearchRunnable(context, searchFormData, Handler(), this)
        flightSearchThread = Thread(flightSearchRunnable)
        flightSearchThread?.uncaughtExceptionHandler = this
        flightSearchThread?.start()

        startProgressUpdate(0)
    }

    private fun startProgressUpdate(startProgress: Int) {
        // The first pass accelerates from the start value to 500 over 18 seconds, and each repeat
        // then sets new bounds for the next pass.
        progressAnimator = ValueAnimator.ofInt(startProgress, 500)
        progressAnimator?.duration = TimeUnit.SECONDS.toMillis(18)
        progressAnimator?.repeatCount = ValueAnimator.INFINITE
        progressAnimator?.interpolator = AccelerateInterpolator()
        progressAnimator?.addUpdateListener { valueAnimator ->
            onProgressUpdated(getCurrentProgress())
        }
        progressAnimator?.addListener(object : AnimatorListenerAdapter() {
            // Each repeat covers 40% of the remaining way to the maximum, decelerating
            override fun onAnimationRepeat(animator: Animator) {
                val currentProgress = getCurrentProgress()
                val leftProgress = PROGRESS_BAR_MAX_VAL - currentProgress
                // If each pass ends on its target, progress goes from 500 to 700, then 820, then
                // 892 and on. Because toInt truncates, the step becomes 0 at 998, and progress
                // stalls there until onComplete.
                val nextVal = currentProgress + (leftProgress * 0.4)
                progressAnimator?.setIntValues(currentProgress, nextVal.toInt())
                progressAnimator?.interpolator = DecelerateInterpolator()
            }
        })
        progressAnimator?.start()
    }

    private fun cancelProgressUpdate() {
        // Listeners are removed first because cancel() reports onAnimationEnd. On onComplete's
        // finishing animator, that would forward onComplete after a cancel or error.
        progressAnimator?.removeAllUpdateListeners()
        progressAnimator?.removeAllListeners()
        progressAnimator?.cancel()
        progressAnimator = null
    }

    private fun getCurrentProgress(): Int {
        var progress = 0
        // Returns 0 when no animator exists, so onComplete then fills from 0.
        val animatorVal = progressAnimator?.animatedValue

        if (animatorVal is Int) {
            progress = animatorVal
        }

        return progress
    }

    fun cancelSearch() {
        cancelProgressUpdate()
        flightSearchThread?.interrupt()
        flightSearchRunnable?.cancel()
        flightSearchListener?.onCancelled()
        // Cleared so that a repeated cancelSearch, or late callbacks from the stopped runnable,
        // reach nobody.
        flightSearchListener = null
    }
}
