package com.obnodex.android.nomad.model

/**
 * Search failure categories. FORM_DATA_NOT_FOUND has no counterpart in PlacesError.
 */
enum class SearchError2 {
    NO_DATA_FOUND, NETWORK_ERROR, SERVER_ERROR, FORM_DATA_NOT_FOUND
}
