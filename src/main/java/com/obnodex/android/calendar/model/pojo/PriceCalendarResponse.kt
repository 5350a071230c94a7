/*
 * Gson target for the price calendar JSON, mapping its success, data, currency and error keys;
 * fields missing from the JSON stay null.
 */
package com.obnodex.android.calendar.model.pojo

import com.google.gson.annotations.SerializedName

class PriceCalendarResponse {

    @SerializedName("success")
    var success: Boolean? = null

    @SerializedName("data")
    var data: HashMap<String, PriceItem>? = null

    @SerializedName("currency")
    var currency: String? = null

    @SerializedName("error")
    var error: Any? = null

}
