/*
 * Device description for the sync payload, nesting ModelInfo, two DeviceLocale values and
 * AppReferrerDetails.
 */
package com.obnodex.android.sync.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Fields without an annotation (id, os, app, platform, uid) use their property names as JSON keys;
 * every field is nullable, so Gson leaves absent keys as null.
 */
data class DeviceInfo(

    val id: String?,

    @SerializedName("fcm_token")
    val fcmToken: String?,

    @SerializedName("model_info")
    val modelInfo: ModelInfo?,

    val os: DeviceLocale?,

    val app: DeviceLocale?,

    val platform: String?,

    val uid: String?,

    @SerializedName("app_version_code")
    val appVersionCode: String?,

    @SerializedName("tp_token")
    val tpToken: String?,

    @SerializedName("app_referrer_details")
    val appReferrerDetails: AppReferrerDetails?,

    @SerializedName("network_country_code")
    val networkCountryCode: String?,

    @SerializedName("sim_country_codes")
    val simCountryCodes: ArrayList<String>?,

    @SerializedName("unique_id")
    val uniqueId: String?
)
