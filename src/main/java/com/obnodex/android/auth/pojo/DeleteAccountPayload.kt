/*
 * Gson body pairing a DeleteAccountUser with DeviceInfo; both are mutable and default to null.
 */
package com.obnodex.android.auth.pojo

import com.obnodex.android.utils.device.pojo.DeviceInfo

import com.google.gson.annotations.SerializedName as b_2

data class DeleteAccountPayload(
    @b_2("user")
    var user: DeleteAccountUser? = null,
    @b_2("device")
    var device: DeviceInfo? = null
)
