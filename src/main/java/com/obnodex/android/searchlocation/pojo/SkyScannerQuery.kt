/*
 * Wraps one nullable query body, which Gson serializes under the JSON key "query".
 */
package com.obnodex.android.searchlocation.pojo

import com.google.gson.annotations.SerializedName as b_2

data class SkyScannerQuery(
    @b_2("query") val query: QueryBody?
)
