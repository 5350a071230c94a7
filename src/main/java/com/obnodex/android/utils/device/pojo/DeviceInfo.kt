/*
 * Carries device and app details as mutable, nullable fields that Gson maps to snake_case JSON
 * keys; each defaults to null, so an instance can start empty.
 */
package com.obnodex.android.utils.device.pojo

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("platform")
    var platform: String? = null,

    @SerializedName("os_version")
    var osVersion: String? = null,

    @SerializedName("app_version")
    var appVersion: String? = null,

    @SerializedName("app_version_code")
    var appVersionCode: String? = null,

    @SerializedName("model")
    var model: String? = null,

    @SerializedName("push_token")
    var fcmToken: String? = null,

    @SerializedName("manufacturer")
    var manufacturer: String? = null,

    @SerializedName("model_code")
    var modelCode: String? = null
)
