/*
 * Holds recent hotel bookings newest first, capped at ten; add and clearHistory log any failure
 * through Logger rather than throwing.
 */
package com.obnodex.android.history.pojo

import state.HistoryFlags
import logging.Logger

data class HistoryContainer constructor(
    val history: ArrayList<HotelBookingData> = ArrayList()
) {
    fun add(input: HotelBookingData?) {
        runCatching {
            input?.let {
                // Matching uses HotelBookingData.equals, so re-adding an equal booking moves it to
                // the front without growing the list.
                history.removeIf { booking ->
                    isSameBooking(input, booking)
                }
                history.add(0, input)

                HistoryFlags.isChanged = true

                // keep at most 10 entries, dropping the oldest
                if (history.size > 10)
                    // Example: ten entries plus a new one make eleven, and index 10, the oldest,
                    // is removed.
                    history.removeAt(history.size.minus(1))
            }
        }.onFailure(Logger::logError)
    }


    fun clearHistory() {
        runCatching {
            history.clear()
        }.onFailure(Logger::logError)
    }

    private fun isSameBooking(input: HotelBookingData, booking: HotelBookingData): Boolean =
        booking == input
}
