/*
 * Runs a progressive flight search on a worker thread: one request gets a search id, then the loop
 * polls for result batches every three seconds and merges each batch into a single aggregated
 * FlightSearchData until a batch carries the last-item flag. Partial results, final results,
 * filter data, animated result counts and errors reach the FlightSearchListener through posts to
 * the handler. A 62-second watchdog Timer is rearmed before each request, and every failure path
 * goes through verifyAndHandleError, which reports only the first error of a run because it checks
 * the volatile searching flag. cancel() may be called from another thread to drop the listener,
 * abort in-flight calls and stop the loop and timers.
 */
package com.obnodex.android.progressivesearch.model

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler

import com.crashlytics.android.Crashlytics
import com.obnodex.android.api.ProgressiveSearchApi
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.history.model.HistoryQuery
import com.obnodex.android.history.model.HistoryRepository
import com.obnodex.android.progressivesearch.model.filters.manager.FiltersManager
import com.obnodex.android.progressivesearch.model.pojo.FilterData
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.InitSearchRequest
import com.obnodex.android.progressivesearch.model.pojo.InitSearchResponse
import com.obnodex.android.progressivesearch.model.pojo.ProposalsData
import com.obnodex.android.roomdatabase.entities.HistoryItem
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.android.utils.Utils

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor

import retrofit2.Call

/**
 * Data fetching operation implemented as a Runnable that can be run on a worker thread,
 */
class FlightSearchRunnable(
    val context: Context,
    val searchFormData: SearchFormData,
    var handler: Handler?,
    private var flightSearchListener: FlightSearchListener?
) : Runnable {

    /**
     * Counter to keep track of total tickets count in search result
     */
    private var ticketsCount: Int = 0
    /**
     * Animates the shown result count from ticketsCount to the newest total; it is touched only
     * inside handler posts and in cancel().
     */
    private var numberAnimator: ValueAnimator? = null

    /**
     * Counter to keep track of number of times a server responds with an empty data array
     */
    private var noOfEmptyResponses: Int = 0

    /**
     * Counter to keep track of number of times a server responds with an error
     */
    private var noOfErrorResponses: Int = 0

    /**
     * Timestamp of when the search started
     */
    private var searchStartTimeStamp: Long? = null

    /**
     * True if searching is in progress
     */
    @Volatile
    private var searching: Boolean = false

    /**
     * Both calls are kept in fields so that cancel() can abort a blocking execute() that is
     * running on the worker thread.
     */
    private var initSearchCall: Call<InitSearchResponse>? = null
    private var searchResultsCall: Call<List<FlightSearchData>>? = null

    /**
     * Adding the Client-Device-Info header to all search requests
     */
    private val headerInterceptor: Interceptor by lazy {
        // One lazily built interceptor is shared by both services, but the device-info header
        // value is computed again inside the lambda for each request.
        Interceptor {
            val request = it.request()
                .newBuilder()
                .addHeader("Client-Device-Info", DeviceInfoBuilder.getDeviceInfo(context, "search"))
                .build()
            it.proceed(request)
        }
    }

    /**
     * Runs on the watchdog Timer's own thread, so it relies on verifyAndHandleError's searching
     * guard to avoid reporting a second error.
     */
    private val timeOutListener = object : TimeOutHandlerTask.OnTimedOutListener {
        override fun onTimedOut() {
            verifyAndHandleError(SearchError.TIME_OUT)
        }
    }
    /**
     * A new Timer is created on each reschedule, and the previous one is cancelled first.
     */
    private var timeOutTimer: Timer? = null

    /**
     * This is where the search process starts
     */
    override fun run() {
        try {
            searching = true
            // Resets the shown count to zero without animation, on the handler's (main) thread.
            handler?.post { notifyResultsCountUpdated(0, true) }
            searchStartTimeStamp = System.currentTimeMillis()
            resetEmptyOrErrorResCount()

            // Getting searchId from server
            val searchIdData = getSearchIdData()

            // cancel() may have cleared the flag while the blocking init call ran; in that case
            // the run ends without reporting anything.
            if (!searching) return

            if (searchIdData == null) {
                verifyAndHandleError(SearchError.SERVER_ERROR)
                return
            }

            // Verification of search id
            val searchId = searchIdData.searchId
            if (searchId.isNullOrEmpty()) {
                verifyAndHandleError(SearchError.WRONG_SIGNATURE)
                return
            }

            // Search Results that would get accumulated when server sends more data
            val aggregatedSearchResults = createFreshFlightSearchData(searchIdData, searchId)

            // This will keep getting more data from server until server sets an "isLastItem" flag
            while (searching) {

                try {
                    // A fixed 3-second pause comes before every poll, including retries after
                    // errors or empty batches; an interrupt ends the loop silently without
                    // reporting an error.
                    Thread.sleep(3000)
                } catch (e: Exception) {
                    searching = false
                    resetAndRescheduleTimeOutTimer(true)
                    break
                }

                var searchDataParts: List<FlightSearchData>?
                try {
                    searchDataParts = getSearchDataParts(searchId)
                } catch (e: Throwable) {
                    // A failure caused by cancel() aborting the call ends the loop without any
                    // error callback.
                    if (!searching) break
                    // While online, the first two failures since the last non-empty batch are
                    // retried and the third is reported; offline, the failure is reported at once.
                    // An InternetConnectionException falls to SERVER_ERROR here, but handleError
                    // turns it into NETWORK_ERROR if the device is still offline.
                    if (Utils.isOnline(context)) {
                        noOfErrorResponses++
                        // Making sure there are 3 "continuous" error responses
                        if (noOfErrorResponses < 3) continue
                    }

                    verifyAndHandleError(when (e) {
                        is SocketTimeoutException -> SearchError.NETWORK_TIME_OUT
                        is IOException -> SearchError.NETWORK_ERROR
                        else -> SearchError.SERVER_ERROR
                    })
                    logExceptionIfNeeded(e)
                    break
                }

                if (!searching) break
                // Making sure array is not empty
                if (searchDataParts == null || searchDataParts.isEmpty()) {
                    // This counter, like the error counter, is cleared only by a non-empty batch,
                    // so five empty batches in a row end the search with UN_CAUGHT_ERROR.
                    noOfEmptyResponses++
                    // Making sure there are 5 "continuous" empty responses
                    val thresholdForEmptyResponse = 5
                    if (noOfEmptyResponses >= thresholdForEmptyResponse) {
                        val message = "Server responded with empty array for $noOfEmptyResponses times"
                        verifyAndHandleError(SearchError.UN_CAUGHT_ERROR)
                        logExceptionIfNeeded(RuntimeException(message))
                        break
                    }
                    continue
                }

                resetEmptyOrErrorResCount()

                // quick exits search if server sends last item
                for (searchPartsData: FlightSearchData in searchDataParts) {
                    // Items that come before the last-item marker in the same batch are merged
                    // first; any items after it are never processed.
                    if (searchPartsData.isLastItem) {
                        processLastItem(aggregatedSearchResults)
                        searching = false
                        return
                    } else {
                        // Validating and adding data to existing search result List
                        mergeAndValidateNewData(aggregatedSearchResults, searchPartsData)
                    }
                }

                processPartReceived(aggregatedSearchResults)

            }// while ends

        } catch (e: Throwable) {
            // Catches failures from the init request, including the InternetConnectionException
            // thrown before it, and anything thrown while processing results, such as a null
            // departureDate in createHistory.
            when (e) {
                is SocketTimeoutException -> verifyAndHandleError(SearchError.NETWORK_TIME_OUT)
                is InternetConnectionException,
                is IOException -> verifyAndHandleError(SearchError.NETWORK_ERROR)

                else -> {
                    verifyAndHandleError(SearchError.UN_CAUGHT_ERROR)
                    logExceptionIfNeeded(e)
                }
            }
        }
    }

    private fun resetEmptyOrErrorResCount() {
        noOfEmptyResponses = 0
        noOfErrorResponses = 0
    }

    /**
     * Calling search endpoint in order to get a signature to make a real search operation
     *
     * @return initial search data
     */
    private fun getSearchIdData(): InitSearchResponse? {

        // The host in the built request decides which of the two start endpoints is called.
        val searchParams = InitSearchRequest.createFromSearchParams(this.searchFormData, context)
        val initSearchApi = RetrofitServiceFactory.getInstance(context)
            .createService(ProgressiveSearchApi.getBaseUrl(), headerInterceptor)
            .create(ProgressiveSearchApi::class.java)

        initSearchCall = if ("android.sdk.cyvatix.ru" == searchParams.host) {
            initSearchApi.startMobileSearch(searchParams)
        } else {
            initSearchApi.startSearch(searchParams)
        }

        // The online check runs after the call is created but before it executes, so an offline
        // device never sends the request.
        if (!Utils.isOnline(context)) {
            throw InternetConnectionException()
        }

        // The watchdog is armed just before the blocking execute(); if the response takes more
        // than 62 seconds, TIME_OUT is reported from the Timer thread.
        resetAndRescheduleTimeOutTimer()
        return initSearchCall?.execute()?.body()
    }

    private fun createFreshFlightSearchData(searchIdData: InitSearchResponse, searchId: String): FlightSearchData {
        val freshFlightSearchData = FlightSearchData()
        freshFlightSearchData.initEmptyCollections()
        // Holds the creation time until processLastItem overwrites it with the real completion
        // time.
        freshFlightSearchData.searchCompletionTime = System.currentTimeMillis()
        freshFlightSearchData.currencyRates = FlightSearchValidator.validateCurrencyData(searchIdData.currencyRates)
        freshFlightSearchData.searchId = searchId
        return freshFlightSearchData
    }

    /**
     * Fetching data by search signature obtained in startSearch endpoint
     *
     * @param searchId signature of search
     * @return FlightSearchData list
     */
    private fun getSearchDataParts(searchId: String): List<FlightSearchData>? {
        val service = RetrofitServiceFactory.getInstance(context)
            .createService(ProgressiveSearchApi.getBaseUrl(), headerInterceptor)
            .create(ProgressiveSearchApi::class.java)
        // Each poll sends the search id together with a newly generated string of 8 random
        // lowercase letters.
        searchResultsCall = service.getSearchResults(searchId, getRandomString(8))

        if (!Utils.isOnline(context)) {
            throw InternetConnectionException()
        }

        resetAndRescheduleTimeOutTimer()
        return searchResultsCall?.execute()?.body()
    }

    private fun mergeAndValidateNewData(aggregatedResults: FlightSearchData, receivedPartData: FlightSearchData) {
        aggregatedResults.mergeFlightSearchData(receivedPartData)
        // Validation runs over the whole aggregate after each merged item, not only over the new
        // part.
        FlightSearchValidator.validateAndProcessSearchData(aggregatedResults)
    }

    private fun processPartReceived(aggregatedResults: FlightSearchData) {
        val proposalsData = aggregatedResults.proposals
        // When there are no proposals yet, or the filters manager returns null, nothing is posted
        // and polling goes on.
        if (proposalsData.isNullOrEmpty()) return
        val proposals = FiltersManager.getInstance().initAndGet(aggregatedResults) ?: return
        // Listener callbacks and the count animator run on the handler's thread; if the handler is
        // null, the part is dropped without notice.
        handler?.post {
            notifyFilterData(aggregatedResults)
            flightSearchListener?.onSearchPartReceived(ProposalsData(proposals, aggregatedResults))
            notifyResultsCountUpdated(aggregatedResults.proposals?.size)
        }
    }

    private fun notifyResultsCountUpdated(newTicketCount: Int?, stopAnimation: Boolean = false) {
        newTicketCount?.let { newCount ->
            // Updates the count directly, without animating
            if (stopAnimation) {
                // ticketsCount is updated in both branches, so the next animation starts from the
                // value just shown.
                flightSearchListener?.onResultsCountUpdated(newCount)
                ticketsCount = newCount
                return
            }

            // Create and start new animator on every data update
            numberAnimator = ValueAnimator.ofInt(ticketsCount, newCount)
            numberAnimator?.duration = 1000
            numberAnimator?.addUpdateListener {
                val value = numberAnimator?.animatedValue
                if (value is Int) {
                    flightSearchListener?.onResultsCountUpdated(value)
                }
            }
            numberAnimator?.start()
            ticketsCount = newCount
        }
    }

    private fun processLastItem(aggregatedResults: FlightSearchData) {
        val proposalsData = aggregatedResults.proposals
        // A last item that arrives with no proposals gathered ends the search with NO_DATA_FOUND
        // instead of completing it.
        if (proposalsData.isNullOrEmpty()) {
            verifyAndHandleError(SearchError.NO_DATA_FOUND)
            return
        }

        aggregatedResults.searchCompletionTime = System.currentTimeMillis()
        val proposals = FiltersManager.getInstance().initAndGet(aggregatedResults)
        if (proposals == null) {
            verifyAndHandleError(SearchError.UN_CAUGHT_ERROR)
            logExceptionIfNeeded(RuntimeException("Un caught exception on last item"))
            return
        }

        // The watchdog is cancelled before the history write so that a slow write cannot raise
        // TIME_OUT after the results are complete.
        resetAndRescheduleTimeOutTimer(true)
        createHistory(aggregatedResults)
        // post returns a non-null Boolean, so the run block below executes only when the handler
        // is null.
        handler?.post {
            notifyFilterData(aggregatedResults)
            flightSearchListener?.onComplete(ProposalsData(proposals, aggregatedResults))
            notifyResultsCountUpdated(aggregatedResults.proposals?.size)
        } ?: run {
            verifyAndHandleError(SearchError.UN_CAUGHT_ERROR)
            logExceptionIfNeeded(RuntimeException("Un caught exception on last item"))
        }
    }

    private fun createHistory(aggregatedResults: FlightSearchData) {
        // A result with no minimum price is not saved to history.
        val minPrice = aggregatedResults.minPrice ?: return
        val currency = CurrencyUtils.getSavedCurrencyCode(context)
        // The price is converted with the currency rates taken from the init response and stored
        // together with the saved currency code.
        val minPriceInRub: Long = CurrencyUtils.convertFromRub(minPrice, currency, aggregatedResults.currencyRates)
        val historyQuery = HistoryQuery.fromSearchFormData(searchFormData)

        val historyItem = HistoryItem(
                historyQuery,
                Calendar.getInstance().time,
                searchFormData,
                searchFormData.departureDate!!,
                null,
                false,
                minPriceInRub.toDouble(),
                currency
        )

        val historyRepository = HistoryRepository()
        historyRepository.createHistory(context, historyItem.searchFormData.toFlightHistory(context, historyItem.minPrice, historyItem.currency), null)
    }

    private fun resetAndRescheduleTimeOutTimer(cancelOnly: Boolean = false) {
        timeOutTimer?.cancel()
        // When cancelOnly is true or the search has already stopped, the old timer is cancelled
        // and no new one is scheduled.
        if (cancelOnly || !searching) return
        timeOutTimer = Timer()
        // 62 seconds is the maximum time allowed for each single request, because every request
        // rearms this timer.
        timeOutTimer?.schedule(TimeOutHandlerTask(timeOutListener), TimeUnit.SECONDS.toMillis(62))
    }

    internal fun notifyFilterData(flightSearchData: FlightSearchData) {
        val filterSet = FiltersManager.getInstance().filtersSet
        if (filterSet != null) {
            flightSearchListener?.onFilterCreated(FilterData(filterSet, flightSearchData.segments))
        }
    }

    private fun verifyAndHandleError(error: SearchError) {
        // Only the first caller gets past this check; setting the flag to false also stops the
        // polling loop at its next check.
        if (!searching) return
        searching = false
        resetAndRescheduleTimeOutTimer(true)

        val currentTimeStamp = System.currentTimeMillis()
        val timeDiff = currentTimeStamp - (searchStartTimeStamp ?: 0L)

        // The error surfaces no earlier than MINIMUM_SEARCH_TIME_IN_MILLIS after the search
        // started; for example, a failure at 300 ms is delivered 500 ms later from a separate
        // Timer thread.
        if (timeDiff < MINIMUM_SEARCH_TIME_IN_MILLIS) {
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    handleError(error)
                }
            }, MINIMUM_SEARCH_TIME_IN_MILLIS - timeDiff)
        } else {
            handleError(error)
        }

        // The timeout exceptions are logged at once, even when the error callback itself is
        // delayed.
        if (error == SearchError.NETWORK_TIME_OUT) {
            Crashlytics.logException(Exception("Retrofit timed out for an API!"))
        } else if (error == SearchError.TIME_OUT) {
            Crashlytics.logException(Exception("Runnable timed out for an API!"))
        }
    }

    private fun handleError(error: SearchError) {
        val resultantError = when {
            // Being offline when the error is delivered overrides any other error type.
            !Utils.isOnline(context) -> SearchError.NETWORK_ERROR
            else -> error
        }

        handler?.post {
            flightSearchListener?.onError(resultantError)
            // The listener is cleared after onError, so no later posted part, completion or count
            // update reaches it.
            flightSearchListener = null
        }
    }

    /**
     * Class for Timer to verify the total running time of the runnable
     */
    class TimeOutHandlerTask(private val onTimedOutListener: OnTimedOutListener?) : TimerTask() {

        /**
         * Runs on the Timer's background thread, not on the handler's thread.
         */
        override fun run() {
            onTimedOutListener?.onTimedOut()
        }

        interface OnTimedOutListener {
            fun onTimedOut()
        }
    }

    class InternetConnectionException : Exception()

    fun cancel() {
        // Makes sure flightSearchListener is "not holding" a ref to activity
        flightSearchListener = null
        this.initSearchCall?.cancel()
        this.searchResultsCall?.cancel()
        this.searching = false
        resetAndRescheduleTimeOutTimer(true)
        /**
         * Update listeners are removed before the animator is cancelled, so no update callback
         * reaches the released listener.
         */
        cancelResultCountAnimator()
    }

    private fun cancelResultCountAnimator() {
        numberAnimator?.removeAllUpdateListeners()
        numberAnimator?.cancel()
        numberAnimator = null
    }

    private fun getRandomString(length: Int): String {
        val charPool = ('a'..'z').toList()
        return (1..length)
            .map { charPool.random() }
            .joinToString("")
    }

    private fun logExceptionIfNeeded(e: Throwable) {
        // Exceptions are sent to Crashlytics only while online, which keeps failures caused by
        // lost connectivity out of the crash logs.
        if(Utils.isOnline(context))
            Crashlytics.logException(e)
    }

    companion object {
        /**
         * Measured from searchStartTimeStamp; errors that happen sooner are delayed until this
         * much time has passed.
         */
        const val MINIMUM_SEARCH_TIME_IN_MILLIS = 800
    }
}
