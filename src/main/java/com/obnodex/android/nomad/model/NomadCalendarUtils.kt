/*
 * Opens CalendarActivity to pick a departure date, a return date or a per-segment range, then
 * decodes the picked dates when the activity returns. Each show method fixes a request code
 * (20009, 20010 or 20017), a title and a selection mode, then delegates to launchCalendar.
 * launchCalendar builds the option bundle and starts the activity from an Activity or Fragment
 * host. The host must forward its onActivityResult here. The same request codes then choose which
 * NomadCalendarListener callback gets the dates.
 */
package com.obnodex.android.nomad.model

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.obnodex.android.R
import com.obnodex.android.calendar.view.CalendarActivity
import com.obnodex.android.utils.DateUtils
import java.util.Calendar
import java.util.Date

object NomadCalendarUtils {

    /**
     * The current time is passed as selectedStart, anytime is off and segmentId is -1. The result
     * returns under 20009 to onDateRangeSelected.
     */
    fun showDepartureCalendar(host: Any, selectedStartOneDate: Date?, selectedEndOneDate: Date?) {
        launchCalendar(host,
                DateUtils.toCalendar(selectedStartOneDate),
                DateUtils.toCalendar(selectedEndOneDate),
                DateUtils.toCalendar(DateUtils.now()),
                false, -1, R.string.select_start_date, -1, null, null, R.string.space_and_triple_hyphen,
                R.string.calendar_flexible_with_date_text_for_departure,
                CalendarActivity.RestrictedMode.UNKNOWN, 3, 20009)
    }

    /**
     * selectedStart comes from the caller and the anytime option is on. A null selectedStart means
     * nothing is launched.
     */
    fun showReturnCalendar(host: Any, selectedStartOneDate: Date?, selectedEndOneDate: Date?, selectedStart: Calendar?) {
        launchCalendar(host,
                DateUtils.toCalendar(selectedStartOneDate),
                DateUtils.toCalendar(selectedEndOneDate),
                selectedStart, true, -1, R.string.select_end_date, R.string.anytime,
                null, null, R.string.space_and_triple_hyphen,
                R.string.calendar_flexible_with_date_text_for_return,
                CalendarActivity.RestrictedMode.UNKNOWN, 3, 20010)
    }

    /**
     * Uses RANGE_SELECTION mode and -1 for flexibleWithDatesText. The 20017 result is read for
     * extra_segment_id.
     */
    fun showDateRangeCalendar(host: Any, selectedStartOneDate: Date?, selectedEndOneDate: Date?, segmentId: Int, selectedStart: Calendar?, anytimeOptionNeeded: Boolean = false, fromDepartureDrawable: Int? = null, toDepartureDrawable: Int? = null) {
        launchCalendar(host,
                DateUtils.toCalendar(selectedStartOneDate),
                DateUtils.toCalendar(selectedEndOneDate),
                selectedStart, anytimeOptionNeeded, segmentId, R.string.select_date_range, R.string.anytime,
                fromDepartureDrawable, toDepartureDrawable, R.string.space_and_triple_hyphen, -1,
                CalendarActivity.RestrictedMode.RANGE_SELECTION, 3, 20017)
    }

    private fun launchCalendar(
            host: Any, selectedStartOneDate: Calendar?, selectedEndOneDate: Calendar?, selectedStart: Calendar?, anytimeOptionNeeded: Boolean,
            segmentId: Int, title: Int, anytimeTitle: Int,
            fromDepartureDrawable: Int?,
            toDepartureDrawable: Int?,
            titleEnd: Int,
            flexibleWithDatesText: Int,
            selectionMode: CalendarActivity.RestrictedMode, maxRange: Int, requestCode: Int
    ) {
        // A Fragment without a context, or a host of any other type, ends the call silently.
        val context = when (host) {
            is Activity -> host
            is Fragment -> host.context
            else -> null
        } ?: return

        val maxCalendarDate = DateUtils.maxCalendar()
        // A missing selectedStart also aborts: no activity is started and no listener is called.
        selectedStart ?: return
        val intent = Intent(context, CalendarActivity::class.java)
        val bundle = CalendarActivity.createBundleWithOptions(selectedStartOneDate, selectedEndOneDate, selectedStart, maxCalendarDate, maxRange, false, null, null)
        CalendarActivity.putAnytimeOptionNeeded(bundle, anytimeOptionNeeded)
        CalendarActivity.putTitle(bundle, title)
        CalendarActivity.putSegmentId(bundle, segmentId)
        CalendarActivity.putAnytimeTitle(bundle, anytimeTitle)
        // Drawables are stored only as a pair. If either is null, neither is put in the bundle.
        if (fromDepartureDrawable != null && toDepartureDrawable != null) {
            CalendarActivity.putDrawables(bundle, fromDepartureDrawable, toDepartureDrawable)
        }
        // -1 means "not set" for titleEnd and flexibleWithDatesText, so those keys are left out of
        // the bundle.
        if (titleEnd != -1) {
            CalendarActivity.putTitleEnd(bundle, titleEnd)
        }
        if (flexibleWithDatesText != -1) {
            CalendarActivity.putFlexibleWithDatesText(bundle, flexibleWithDatesText)
        }
        CalendarActivity.putRestrictedMode(bundle, selectionMode.value)
        intent.putExtras(bundle)
        when (host) {
            is Activity -> host.startActivityForResult(intent, requestCode)
            is Fragment -> host.startActivityForResult(intent, requestCode)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, nomadCalendarUtilsListener: NomadCalendarListener) {
        // Any other result code, such as a cancel, calls no listener method.
        if (resultCode == Activity.RESULT_OK) {
            val selectedStart = data?.getSerializableExtra("extra_calendar_selected_range_start") as Date?
            val selectedEnd = data?.getSerializableExtra("extra_calendar_selected_range_end") as Date?
            if (requestCode == 20009) {
                nomadCalendarUtilsListener.onDateRangeSelected(selectedStart, selectedEnd)
            } else if (requestCode == 20010) {
                // When anytime was chosen, the return callback gets two nulls, whatever dates the
                // intent holds.
                if (data?.getBooleanExtra("extra_calendar_anytime_selected", false) == true) {
                    nomadCalendarUtilsListener.onReturnDateSelected(null, null)
                } else {
                    nomadCalendarUtilsListener.onReturnDateSelected(selectedStart, selectedEnd)
                }
            } else if (requestCode == 20017) {
                // Falls back to -1 when data is null or the extra is absent.
                val selectedAirportId = data?.getIntExtra("extra_segment_id", -1) ?: -1
                nomadCalendarUtilsListener.onSegmentRangeSelected(selectedStart, selectedEnd, selectedAirportId)
            }
        }
    }

    interface NomadCalendarListener {
        fun onSegmentRangeSelected(rangeStart: Date?, rangeEnd: Date?, segmentId: Int)
        fun onDateRangeSelected(rangeStart: Date?, rangeEnd: Date?);
        fun onReturnDateSelected(returnStart: Date?, returnEnd: Date?);
    }
}
