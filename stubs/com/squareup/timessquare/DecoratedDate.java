// Stand-in for the decorated-date item of the app's customised android-times-square fork (the stock
// com.squareup:android-times-square 1.6.5 in the build has no such class; the app reached it under the
// shrunk name com.squareup.timessquare.b_2): a date with the background drawable and text colour its
// day cell gets in a DecoratedCalendarPickerView. A resource id of 0 or -1 leaves that part of the cell
// as it is. The fields are transient so that Gson, which fills subclasses such as the app's PriceItem
// from JSON, neither reads nor writes them.
package com.squareup.timessquare;

import java.util.Date;

public class DecoratedDate {

    private transient Date date;
    private transient int dateBackgroundRes;
    private transient int dateTextColor;

    /** dateTextColor is a colour resource id (a colour state list may be used). */
    public DecoratedDate(Date date, int dateBackgroundRes, int dateTextColor) {
        this.date = date;
        this.dateBackgroundRes = dateBackgroundRes;
        this.dateTextColor = dateTextColor;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getDateBackgroundRes() {
        return dateBackgroundRes;
    }

    public void setDateBackgroundRes(int dateBackgroundRes) {
        this.dateBackgroundRes = dateBackgroundRes;
    }

    public int getDateTextColor() {
        return dateTextColor;
    }

    public void setDateTextColor(int dateTextColor) {
        this.dateTextColor = dateTextColor;
    }
}
