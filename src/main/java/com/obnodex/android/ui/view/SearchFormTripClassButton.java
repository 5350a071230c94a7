/*
 * A dropdown form field that shows the given trip-class text as its value.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class SearchFormTripClassButton extends DropdownFormView<String> {
    public SearchFormTripClassButton(Context context) {
        super(context);
    }

    public SearchFormTripClassButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchFormTripClassButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(String text) {
        setValueText(text);
    }
}
