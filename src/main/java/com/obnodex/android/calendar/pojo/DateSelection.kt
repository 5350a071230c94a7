/*
 * Holds one date range being picked and which end the next pick edits.
 */
package com.obnodex.android.calendar.pojo

import java.time.LocalDate
import model.SelectionPosition

data class DateSelection(
    var startDate: LocalDate? = null,
    var endDate: LocalDate? = null,
    var currentPos: SelectionPosition = SelectionPosition.START
)
