/*
 * Failure reasons given to onError, where UN_CAUGHT_ERROR reports a crash of the search thread.
 */
package com.obnodex.android.progressivesearch.model

enum class SearchError {
    NO_DATA_FOUND,
    NO_SEARCH_ID_FOUND,
    NETWORK_ERROR,
    SERVER_ERROR,
    TIME_OUT,
    NETWORK_TIME_OUT,
    FAILED_TO_GET_SEARCH_ID,
    SEARCH_PARAMS_NOT_FOUND,
    WRONG_SIGNATURE,
    UN_CAUGHT_ERROR
}
