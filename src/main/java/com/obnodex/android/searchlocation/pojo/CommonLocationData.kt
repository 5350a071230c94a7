/*
 * Holds one location as nullable strings that can be written to and read from an Android Parcel,
 * with no Gson key mapping.
 */
package com.obnodex.android.searchlocation.pojo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize builds the parcel code from these constructor properties, in declaration order.
 */
@Parcelize
data class CommonLocationData(
    val provider: String?,
    val displayName: String?,
    val displayType: String?,
    val userCountry: String?,
    val destinationImageUrl: String?,
    val entityId: String?,
    val locType: String?,
    val airportName: String?,
    val ap: String?,
    val secondary: String?,
    val placeId: String?,
    val hid: String?,
    val nhId: String?,
    val lmId: String?,
    val smartyDisplay: String?
) : Parcelable
