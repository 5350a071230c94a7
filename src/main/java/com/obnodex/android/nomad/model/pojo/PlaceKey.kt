/*
 * Pairs a place id with an optional title, compared by value.
 */
package com.obnodex.android.nomad.model.pojo

data class PlaceKey(
    val id: Int,
    val keyTitle: String?
)
