/*
 * Records one past flight search: the airline, the search time in epoch milliseconds and the
 * flight number. The search time is returned as a Calendar limited to the range DateUtils allows.
 */
package com.obnodex.android.trackflight.model.pojo;

import com.obnodex.android.utils.DateUtils;

import java.util.Calendar;

/**
 * Container for flight history
 */
public class TrackFlightHistory {

    private Airline mAirline;
    private long mSearchDate;
    private String mFlightNumber;

    public TrackFlightHistory(Airline airline, long searchDate, String flightNumber) {
        mAirline = airline;
        mSearchDate = searchDate;
        mFlightNumber = flightNumber;
    }

    public Airline getAirline() {
        return mAirline;
    }

    /**
     * Turns the stored time into a Calendar clamped to the range from DateUtils.getSafeMinDate to
     * getSafeMaxDate. A stored time of 0 or less returns null instead. A time earlier than the
     * minimum returns a fresh Calendar from getSafeMinDate, and one later than the maximum returns
     * one from getSafeMaxDate.
     */
    public Calendar getSearchDateWithinSafeBound() {
        Calendar calendar = null;
        if (mSearchDate > 0) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mSearchDate);
            if (calendar.getTimeInMillis() < DateUtils.getSafeMinDate().getTimeInMillis()) {
                calendar = DateUtils.getSafeMinDate();
            } else if (calendar.getTimeInMillis() > DateUtils.getSafeMaxDate().getTimeInMillis()) {
                calendar = DateUtils.getSafeMaxDate();
            }
        }
        return calendar;
    }

    public String getFlightNumber() {
        return mFlightNumber;
    }
}
