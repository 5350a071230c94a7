/*
 * Carries two image strings, JPEG and WebP, which Gson maps from snake_case JSON keys; the class
 * is also parcelable.
 */
package com.obnodex.android.searchlocation.pojo

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DestinationImages(
    @SerializedName("image_jpeg")
    val imageJpeg: String?,
    @SerializedName("image_webp")
    val imageWebp: String?
) : Parcelable
