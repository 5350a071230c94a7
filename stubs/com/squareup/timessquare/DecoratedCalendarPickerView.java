// Stand-in for the additions of the app's customised android-times-square fork to CalendarPickerView
// (not in the stock com.squareup:android-times-square 1.6.5 that the build uses): a CalendarPickerView
// whose day cells can be coloured per date from a list of DecoratedDates, drawn through the stock
// CalendarCellDecorator hook. A cell without a decoration shows the stock look.
package com.squareup.timessquare;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class DecoratedCalendarPickerView extends CalendarPickerView {

    /** Decorations by day (yyyymmdd). */
    private final Map<Integer, DecoratedDate> decorations = new HashMap<>();
    /** Stock background and text colours of the cells, to put back when a cell loses its decoration. */
    private final Map<CalendarCellView, StockLook> stockLooks = new WeakHashMap<>();

    public DecoratedCalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<CalendarCellDecorator> decorators = new ArrayList<>();
        decorators.add(new CalendarCellDecorator() {
            @Override
            public void decorate(CalendarCellView cellView, Date date) {
                applyDecoration(cellView, date);
            }
        });
        setDecorators(decorators);
    }

    /** Removes every decoration. */
    public void clearDecoratedDates() {
        decorations.clear();
        redraw();
    }

    /** Replaces the decorations with those of the list; items without a date are skipped. */
    public void setDecoratedDates(List<? extends DecoratedDate> decoratedDates) {
        decorations.clear();
        for (DecoratedDate decoratedDate : decoratedDates) {
            if (decoratedDate.getDate() != null) {
                decorations.put(dayKey(decoratedDate.getDate()), decoratedDate);
            }
        }
        redraw();
    }

    /** Binds the month views again, so that decorations and selection are drawn anew. */
    void redraw() {
        setDecorators(getDecorators());
    }

    /** The months at list positions first..last, as "yyyy-MM". */
    List<String> monthsBetween(int first, int last) {
        List<String> shown = new ArrayList<>();
        for (int position = Math.max(0, first); position <= last && position < months.size(); position++) {
            MonthDescriptor month = months.get(position);
            shown.add(String.format(Locale.US, "%04d-%02d", month.getYear(), month.getMonth() + 1));
        }
        return Collections.unmodifiableList(shown);
    }

    private void applyDecoration(CalendarCellView cellView, Date date) {
        TextView text = cellView.getDayOfMonthTextView();
        StockLook stock = stockLooks.get(cellView);
        if (stock == null) {
            stock = new StockLook(cellView.getBackground(), text == null ? null : text.getTextColors());
            stockLooks.put(cellView, stock);
        }
        DecoratedDate decoration = decorations.get(dayKey(date));
        int background = decoration == null ? 0 : decoration.getDateBackgroundRes();
        int textColor = decoration == null ? 0 : decoration.getDateTextColor();
        if (background != 0 && background != -1) {
            cellView.setBackgroundResource(background);
        } else {
            cellView.setBackground(stock.background);
        }
        if (text != null) {
            if (textColor != 0 && textColor != -1) {
                text.setTextColor(ContextCompat.getColorStateList(getContext(), textColor));
            } else if (stock.textColors != null) {
                text.setTextColor(stock.textColors);
            }
        }
    }

    private static int dayKey(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static final class StockLook {
        final Drawable background;
        final ColorStateList textColors;

        StockLook(Drawable background, ColorStateList textColors) {
            this.background = background;
            this.textColors = textColors;
        }
    }
}
