/*
 * Holds a method and url pair, both nullable and defaulting to empty strings.
 */
package com.obnodex.android.progressivesearch.model.pojo

data class BuyResponse (
    var method : String? = "",
    var url : String? = ""
)
