/*
 * Wraps a single config version read from the JSON key v1.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class BaseConfig(
    @SerializedName("v1")
    val versionOne: Version?
)
