/*
 * Names the states a flight search can be in, from idle to displayable.
 */
package com.obnodex.android.progressivesearch.model

enum class FlightSearchingStatus {
    READY_TO_DISPLAY,
    READY_TO_PARTIALLY_DISPLAY,
    IDLE,
    SEARCHING,
    CANCELED,
    ERROR
}
