/*
 * A summary bar showing the trip dates, the total passenger count and the trip class, each with an
 * icon. The style attribute decides at setup time between light icons with elevation and dark
 * icons with grey text and grey dividers. Methods afterwards only change texts, divider visibility
 * and the background.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.obnodex.android.R;
import com.obnodex.android.ViewIds;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.utils.Utils;

public class SearchInfoView extends FrameLayout {

    private TextView dateView,passengersView,classView;
    private View divider1,divider2,divider3;
    // 0 is the light style
    private int style = 0;

    public SearchInfoView(Context context) {
        super(context);
        setupViews(context);
    }

    public SearchInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The style is read before setupViews because icons and colours are chosen there, once,
        // and are not changed afterwards.
        readStyleAttributes(attrs);
        setupViews(context);
    }

    public SearchInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(attrs);
        setupViews(context);
    }


    private void readStyleAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ViewIds.Styleables.SearchInfoView);
        style = a.getInt(0, 0);
        a.recycle();
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_info_view_layout, this, true);

        dateView = (TextView) findViewById(R.id.tv_journey_date);
        // The light style uses the white icon variants and the dark style uses the dark ones, and
        // the same choice is made for all three icons.
        Drawable dateIcon = AppCompatResources.getDrawable(getContext(), isLightStyle() ? R.drawable.date_range_white : R.drawable.date_range_dark);
        dateView.setCompoundDrawablesWithIntrinsicBounds(dateIcon,
                null,
                null,
                null);

        passengersView = (TextView) findViewById(R.id.tv_passengers_count);
        Drawable passengersIcon = AppCompatResources.getDrawable(getContext(), isLightStyle() ? R.drawable.ic_group : R.drawable.ic_group_dark);
        passengersView.setCompoundDrawablesWithIntrinsicBounds(passengersIcon,
                null,
                null,
                null);

        classView = (TextView) findViewById(R.id.tv_class);
        Drawable classIcon = AppCompatResources.getDrawable(getContext(), isLightStyle() ? R.drawable.ic_economy : R.drawable.ic_economy_dark);
        classView.setCompoundDrawablesWithIntrinsicBounds(classIcon,
                null,
                null,
                null);

        if (!isLightStyle()) {
            int textColor = ContextCompat.getColor(context, R.color.grey_666674);
            dateView.setTextColor(textColor);
            passengersView.setTextColor(textColor);
            classView.setTextColor(textColor);

            int dividerColor = ContextCompat.getColor(context, R.color.grey_d8d8d8);
            findViewById(R.id.divider_1).setBackgroundColor(dividerColor);
            findViewById(R.id.divider_2).setBackgroundColor(dividerColor);
            findViewById(R.id.divider_3).setBackgroundColor(dividerColor);
        } else {
            // In the light style 8 dp is converted to pixels for the elevation, and the divider
            // colours stay as the layout set them.
            float elevation = (float) Utils.dpToPx(getContext(), 8);
            ViewCompat.setElevation(this, elevation);
        }

        divider1 = findViewById(R.id.divider_1);
        divider2 = findViewById(R.id.divider_2);
        divider3 = findViewById(R.id.divider_3);


    }

    public void setData(SearchFormData searchFormData) {
        dateView.setText(searchFormData.getFormattedDates());
        // Only the total passenger number is shown, not a breakdown by passenger type.
        passengersView.setText(String.valueOf(searchFormData.getPassengers().getPassengersCount()));
        classView.setText(searchFormData.getTripClassText(getContext()));
    }

    public void setPrimaryDividersVisible(boolean visible) {
        // INVISIBLE hides the dividers but keeps the space they take, so the text positions do not
        // move.
        divider1.setVisibility(visible ? VISIBLE : INVISIBLE);
        divider2.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setLastDividerVisible(boolean visible) {
        divider3.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    private boolean isLightStyle() {
        return style == 0;
    }

    public void applyThemeBackground() {
        setBackgroundResource(Utils.getSelectableItemBackgroundResId(getContext()));
    }
}
