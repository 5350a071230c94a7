// Stand-in for RadioRealButtonGroup (com.github.ceryle:RadioRealButton 2.0.x, published on JitPack
// only and so not served here): a horizontal row of RadioRealButtons of which at most one is checked.
// A tap on a button, or setPosition, checks it and reports the change to the OnPositionChangedListener
// with the new and the previous position. The first position comes from android:checkedButton on the
// group, else from the first button with android:checked="true"; -1 means none.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadioRealButtonGroup extends LinearLayout {

    private final List<RadioRealButton> buttons = new ArrayList<>();
    private final int checkedButtonId;
    private int position = -1;
    private OnPositionChangedListener onPositionChangedListener;

    public RadioRealButtonGroup(Context context) {
        this(context, null);
    }

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioRealButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        int checkedId = View.NO_ID;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checkedButton}, defStyleAttr, 0);
            checkedId = a.getResourceId(0, View.NO_ID);
            a.recycle();
        }
        checkedButtonId = checkedId;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RadioRealButton) {
            final RadioRealButton button = (RadioRealButton) child;
            boolean startsChecked = position == -1
                    && (checkedButtonId != View.NO_ID ? button.getId() == checkedButtonId : button.isChecked());
            buttons.add(button);
            if (startsChecked) {
                position = buttons.size() - 1;
            }
            button.setChecked(startsChecked);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(buttons.indexOf(button));
                }
            });
        }
    }

    public List<RadioRealButton> getButtons() {
        return Collections.unmodifiableList(buttons);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Checks the button at the position, as a tap would; out-of-range positions are ignored. This
     * stand-in draws no selector, so there is nothing to animate.
     */
    public void setPosition(int position, boolean hasAnimation) {
        select(position);
    }

    /** Unchecks the checked button, leaving none checked; the listener is not called. */
    public void deselect() {
        if (position != -1) {
            buttons.get(position).setChecked(false);
            position = -1;
        }
    }

    private void select(int newPosition) {
        if (newPosition < 0 || newPosition >= buttons.size()) {
            return;
        }
        RadioRealButton button = buttons.get(newPosition);
        if (!button.isEnabled()) {
            return;
        }
        int lastPosition = position;
        if (lastPosition != -1 && lastPosition != newPosition) {
            buttons.get(lastPosition).setChecked(false);
        }
        button.setChecked(true);
        position = newPosition;
        if (onPositionChangedListener != null && lastPosition != newPosition) {
            onPositionChangedListener.onPositionChanged(button, newPosition, lastPosition);
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(RadioRealButton button, int currentPosition, int lastPosition);
    }
}
