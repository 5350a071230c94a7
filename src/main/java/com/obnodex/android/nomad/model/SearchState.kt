/*
 * Lifecycle states that SearchManager reports through onStateChanged.
 */
package com.obnodex.android.nomad.model

enum class SearchState {
    IDLE, SEARCHING, CANCELED, ERROR, READY_TO_DISPLAY
}
