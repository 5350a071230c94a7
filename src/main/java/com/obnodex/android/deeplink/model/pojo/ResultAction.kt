/*
 * Screens the router activity can open after handling a deep link.
 */
package com.obnodex.android.deeplink.model.pojo

enum class ResultAction {
    OPEN_BROWSER,
    OPEN_FLIGHT_SEARCH,
    OPEN_HOME_SCREEN,
    OPEN_NOMAD,
    OPEN_HOTELS,
    OPEN_OFFER,
    OPEN_OFFERS
}
