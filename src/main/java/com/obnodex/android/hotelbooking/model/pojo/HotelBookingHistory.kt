/*
 * Holds one past hotel booking search: the check-in and check-out times as epoch milliseconds, the
 * rooms and the location. The secondary constructor takes Dates and stores their millisecond
 * values.
 */
package com.obnodex.android.hotelbooking.model.pojo

import com.obnodex.android.utils.DateUtils
import java.util.Calendar
import java.util.Date

data class HotelBookingHistory(val checkInDate: Long,
                               val checkOutDate: Long,
                               val roomsFor: ArrayList<Room>,
                               val location: Location) {

  constructor(checkInDate: Date,
              checkOutDate: Date,
              roomsFor: ArrayList<Room>,
              location: Location): this(checkInDate.time,
                                        checkOutDate.time,
                                        roomsFor,
                                        location)

  // The check-in date, or today if that day has already passed
  fun getCheckInDateInBound(): Calendar {
    val today = Calendar.getInstance()
    val checkIn = Calendar.getInstance()
    checkIn.timeInMillis = checkInDate
    // Comparing start-of-day values lets a check-in earlier today still count. For example, a
    // check-in yesterday at 23:00 returns now, while a check-in today at 00:30 is kept.
    val result = if (DateUtils.startOfDay(checkIn.time).before(DateUtils.startOfDay(today.time))) {
      today
    } else {
      checkIn
    }

    return result
  }
}
