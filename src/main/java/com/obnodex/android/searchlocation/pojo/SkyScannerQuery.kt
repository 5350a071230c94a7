package com.obnodex.android.searchlocation.pojo

import na.b_2

/**
 * Holds a single nullable QueryBody, so callers must handle a missing query.
 */
data class SkyScannerQuery(
    @b_2("query") val query: QueryBody?
)
