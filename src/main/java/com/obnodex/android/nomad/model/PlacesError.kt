/*
 * Failure kinds that PlacesRepository passes to its listener's onError.
 */
package com.obnodex.android.nomad.model

enum class PlacesError {
    NO_DATA_FOUND, NETWORK_ERROR, SERVER_ERROR
}
