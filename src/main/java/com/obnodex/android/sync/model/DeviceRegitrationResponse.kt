/*
 * Response body of device registration, holding only a message string.
 */
package com.obnodex.android.sync.model

data class DeviceRegitrationResponse(
    val message: String
)
