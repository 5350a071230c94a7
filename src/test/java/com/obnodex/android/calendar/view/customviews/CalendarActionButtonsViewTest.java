package com.obnodex.android.calendar.view.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import com.obnodex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calendar's action buttons inflate the app's layout and report the user's taps. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActionButtonsViewTest {

    @Test
    public void inflatesItsLayoutAndReportsTaps() {
        CalendarActionButtonsView view = new CalendarActionButtonsView(RuntimeEnvironment.getApplication());
        int[] done = {0};
        boolean[] flexible = {false};
        view.setDoneButtonClickListener(() -> done[0]++);
        view.setFlexibleWithDatesCheckChangeListener(checked -> flexible[0] = checked);

        view.findViewById(R.id.btDone).performClick();
        view.showFlexibleWithDates();
        CheckBox checkBox = view.findViewById(R.id.cbFlexibleWithDates);
        checkBox.performClick();

        assertEquals(1, done[0]);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
        assertTrue(flexible[0]);
    }
}
