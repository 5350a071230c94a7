/*
 * Response model that carries a single non-null message string.
 */
package com.obnodex.android.history.model.pojo

data class HistoryGenericResponse (

    val message: String
)
