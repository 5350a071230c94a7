// Views of activity_calendar.xml under the names Kotlin Android Extensions gave them; that compiler
// plugin is gone from Kotlin, so each one is a findViewById on the activity.
package kotlinx.android.synthetic.main.activity_calendar

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.obnodex.android.R
import com.obnodex.android.calendar.view.customviews.CalendarActionButtonsView
import com.obnodex.android.calendar.view.customviews.CalendarDateRangeView
import com.squareup.timessquare.CalendarPickerViewRoot

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)!!

val Activity.calendarPickerViewRoot: CalendarPickerViewRoot
    get() = findViewById(R.id.calendarPickerViewRoot)!!

val Activity.colorInfoView: View
    get() = findViewById(R.id.colorInfoView)!!

val Activity.lowestLabel: TextView
    get() = findViewById(R.id.lowestLabel)!!

val Activity.averageLabel: TextView
    get() = findViewById(R.id.averageLabel)!!

val Activity.highestLabel: TextView
    get() = findViewById(R.id.highestLabel)!!

val Activity.vCalendarDateRange: CalendarDateRangeView?
    get() = findViewById(R.id.vCalendarDateRange)

val Activity.vDoneContainer: CalendarActionButtonsView
    get() = findViewById(R.id.vDoneContainer)!!
