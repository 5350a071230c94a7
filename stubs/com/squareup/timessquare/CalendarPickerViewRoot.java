// Stand-in for CalendarPickerViewRoot of the app's customised android-times-square fork (not in the
// stock com.squareup:android-times-square 1.6.5 that the build uses): a frame holding a
// DecoratedCalendarPickerView that tells one listener about tapped dates and about the months in view
// (as "yyyy-MM" strings, when the set shown changes, e.g. on scrolling).
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarPickerViewRoot extends FrameLayout {

    public interface OnDateChangeListener {

        /** A date was tapped and selected. */
        void onDateSelected(Date date);

        /** The months now in view, as "yyyy-MM", first to last. */
        void onMonthsShown(List<String> months);
    }

    private final DecoratedCalendarPickerView calendarPickerView;
    private OnDateChangeListener onDateChangeListener;
    private List<String> shownMonths = Collections.emptyList();

    public CalendarPickerViewRoot(Context context) {
        this(context, null);
    }

    public CalendarPickerViewRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendarPickerView = new DecoratedCalendarPickerView(context, null);
        addView(calendarPickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        calendarPickerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                reportMonths(firstVisibleItem, visibleItemCount, false);
            }
        });
        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                if (onDateChangeListener != null) {
                    onDateChangeListener.onDateSelected(date);
                }
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }

    public DecoratedCalendarPickerView getCalendarPickerView() {
        return calendarPickerView;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }

    /** Redraws the calendar and reports the months in view again, even if they did not change. */
    public void refresh() {
        calendarPickerView.redraw();
        reportMonths(calendarPickerView.getFirstVisiblePosition(), calendarPickerView.getChildCount(), true);
    }

    private void reportMonths(int first, int count, boolean always) {
        if (count <= 0 || onDateChangeListener == null) {
            return;
        }
        List<String> months = calendarPickerView.monthsBetween(first, first + count - 1);
        if (months.isEmpty() || (!always && months.equals(shownMonths))) {
            return;
        }
        shownMonths = months;
        onDateChangeListener.onMonthsShown(new ArrayList<>(months));
    }
}
