/*
 * Carries flight search parameters: via and the adult, child and infant counts must be given when
 * it is built, while every other field may be null.
 */
package com.obnodex.android.nomad.model.pojo

data class NomadSearchRequest(
    val via: List<Via>,
    val adults: Int,
    val children: Int,
    val infants: Int,
    val dateFrom: String?,
    val dateTo: String?,
    val flyFrom: String?,
    val flyTo: String?,
    val returnFrom: String?,
    val returnTo: String?,
    val sort: String?,
    val curr: String?,
    val locale: String?,
    val vehicleType: String?,
    val maxStopovers: String?,
    val extras: Extras?,
    val partnerMarket: String?
)
