package com.obnodex.android.adapter.model;

import android.animation.TimeInterpolator;

/**
 * One FAQ row: a question, its answer (or a link opened instead of expanding), the row and
 * expanded-area colours, and the expand animation's interpolator.
 */
public class FaqItem {
    public final String title;
    public final String body;
    public final int rowColorRes;
    public final int expandedColorRes;
    public final TimeInterpolator interpolator;
    public final String url;

    public FaqItem(String title, String body, int rowColorRes, int expandedColorRes,
                   TimeInterpolator interpolator, String url) {
        this.title = title;
        this.body = body;
        this.rowColorRes = rowColorRes;
        this.expandedColorRes = expandedColorRes;
        this.interpolator = interpolator;
        this.url = url;
    }
}
