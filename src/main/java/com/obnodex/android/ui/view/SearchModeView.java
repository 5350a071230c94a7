/*
 * A segmented control for choosing one-way, round-trip or multi-city search. Each selection change
 * restyles the buttons so that the checked one gets the medium font and an elevation, then reports
 * the mode to an optional listener. Modes 1 to 3 map to button positions 0 to 2.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.obnodex.android.R;
import com.obnodex.android.utils.Utils;

public class SearchModeView extends FrameLayout{

    /**
     * Receives 1, 2 or 3 as set out in the comment on setModeSelected.
     */
    public interface OnModeChangeListener {
        void onModeChanged(int mode);
    }

    private RadioRealButtonGroup modeGroup;

    private OnModeChangeListener modeListener;

    public SearchModeView(Context context) {
        super(context);
        setupViews(context);
    }

    public SearchModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public SearchModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_mode_view_layout, this, true);

        modeGroup = (RadioRealButtonGroup) findViewById(R.id.rrb_search_mode_group);
        modeGroup.setOnPositionChangedListener(new RadioRealButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(RadioRealButton button, int currentPosition, int lastPosition) {
                // Styles are refreshed before the listener runs, so they are already updated when
                // it is notified, and the listener is told the mode derived from the tapped
                // button's id.
                refreshButtonStyles();
                if (modeListener != null) {
                    int mode = modeForButtonId(button.getId());
                    modeListener.onModeChanged(mode);
                }

            }
        });
        // Applies the styles once for whatever button the layout checks initially.
        refreshButtonStyles();
    }

    // selected button gets the medium font and an elevation
    private void refreshButtonStyles() {
        for (RadioRealButton btn : modeGroup.getButtons()) {
            if (btn.isChecked()) {
                setButtonFont(btn, R.string.font_family_medium);
                // The checked button is raised by 4 dp, converted to pixels, and every other
                // button is reset to 0.
                setButtonElevation(btn, 4);
            } else {
                setButtonFont(btn, R.string.font_family_regular);
                setButtonElevation(btn, 0);
            }
        }
    }

    private void setButtonElevation(RadioRealButton btn, float elevationDp) {
        float elevation = (float) Utils.dpToPx(getContext(), elevationDp);
        ViewCompat.setElevation(btn, elevation);
    }

    private void setButtonFont(RadioRealButton btn, int fontFamilyRes) {
        String fontFamily = getResources().getString(fontFamilyRes);
        btn.getTextView().setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
    }

    public void setSearchModeListener(OnModeChangeListener listener) {
        this.modeListener = listener;
    }


    // mode values: 1 one way, 2 round trip, 3 multi city
    public void setModeSelected(int mode, boolean isSelected) {
        switch (mode) {
            case 1:
                // The position is mode minus one, and any mode outside 1 to 3 is ignored.
                modeGroup.setPosition(0, isSelected);
                break;
            case 2:
                modeGroup.setPosition(1, isSelected);
                break;
            case 3:
                modeGroup.setPosition(2, isSelected);
                break;
        }
    }

    public void setMode(int mode) {
        setModeSelected(mode, false);
    }

    /**
     * The mode of the selected button: 1 one way, 2 round trip, 3 multi city.
     */
    public int getMode() {
        // For example, position 2 gives mode 3; this matches modeForButtonId only when the buttons
        // sit in the layout in one-way, round-trip, multi-city order.
        return modeGroup.getPosition() + 1;
    }

    private int modeForButtonId(int buttonId) {
        switch (buttonId) {
            case R.id.rb_round_trip:
                return 2;
            case R.id.rb_multi_city:
                return 3;
            default:
                // Any id that is not the round-trip or multi-city button counts as one way.
                return 1;
        }
    }
}
