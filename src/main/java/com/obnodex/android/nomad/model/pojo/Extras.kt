package com.obnodex.android.nomad.model.pojo

/**
 * Sent with each nomad search request to tell which device and platform asked. Like
 * NomadSearchRequest, the fields go out under their own names.
 */
data class Extras(
    val deviceId: String?,
    val platform: String
)
