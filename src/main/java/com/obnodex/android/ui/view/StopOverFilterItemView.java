/*
 * A checkable row for a stopover filter that shows a label and a "from" price; a tap anywhere on
 * the row toggles its check box and reports the new state to an InitListener. Child views are
 * bound in onFinishInflate, so the row must be inflated from XML before any setter is used. A
 * price of Integer.MAX_VALUE marks an option with no price, and the row is disabled instead of
 * showing it.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnodex.android.R;
import com.obnodex.android.utils.CurrencyUtils;

public class StopOverFilterItemView extends RelativeLayout {
    private TextView textView;
    private TextView priceView;
    private CheckBox checkBox;
    private InitListener listener;

    public StopOverFilterItemView(Context context) {
        super(context);
    }

    public StopOverFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StopOverFilterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.tv_stop_over_filter_item_text);
        priceView = findViewById(R.id.tv_stop_over_filter_item_price);
        checkBox = findViewById(R.id.cb_stop_over_filter_view);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled row ignores taps, so disableItem also freezes the checked state.
                if (StopOverFilterItemView.this.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                    if (listener != null) {
                        // Reports the state after the toggle; an unchecked box that is tapped
                        // reports true.
                        listener.onCheckedChanged(checkBox.isChecked());
                    }
                }
            }
        });
    }

    public void setText(String title) {
        textView.setText(title);
    }

    public void setMinPrice(int price) {
        Context context = getContext();
        // The label is the range_from string, a space, and the price formatted in the user's
        // currency with the current rates; it is built even when the branch below does not use it.
        String label = new StringBuilder().append(getResources().getString(R.string.range_from)).append(" ").append(CurrencyUtils.formatPrice(price, CurrencyUtils.getCurrencyCode(context), CurrencyUtils.getCurrencyRates())).toString();
        if (price != Integer.MAX_VALUE) {
            priceView.setText(label);
        } else {
            disableItem();
        }
    }

    /**
     * Hides the price and disables the row, check box and label together, so the row both looks
     * and acts inert.
     */
    public void disableItem() {
        hidePrice();
        setEnabled(false);
        checkBox.setEnabled(false);
        textView.setEnabled(false);
    }

    public void setListener(InitListener iL) {
        listener = iL;
    }

    private void hidePrice() {
        priceView.setVisibility(View.GONE);
    }

    public void setText(int textId) {
        textView.setText(textId);
    }

    /**
     * Sets the check box directly without calling the listener, unlike a tap.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public interface InitListener {
        public void onCheckedChanged(boolean value);
    }
}
