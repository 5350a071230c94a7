/*
 * Select-all row that replaces the parent's layout with its own, so the inherited checkbox, label
 * and container fields stay unset. It keeps its own checkbox in step with the bound FilterItem. A
 * click flips that checkbox and reports the new state as a Boolean to the ValueListener, without
 * touching the item.
 */
package ru.cyvatix.filter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.cyvatix.filter.R;
import ru.cyvatix.filter.callback.ValueListener;

public class SelectAllFilterView extends FilterItemView {

    private CheckBox selectAllCheckBox;
    private TextView titleView;
    private RelativeLayout selectAllContainer;

    public SelectAllFilterView(Context context) {
        super(context);
    }

    /**
     * Called from the parent constructor, before this class's own constructor body runs.
     */
    @Override
    protected void setUpView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.select_all_view, this, true);

        selectAllContainer = (RelativeLayout) findViewById(R.id.rlSelectAllItemView);
        titleView = (TextView) findViewById(R.id.tvSelectAllItem);
        selectAllCheckBox = (CheckBox) findViewById(R.id.cbSelectAllItem);
        selectAllCheckBox.setSaveEnabled(false);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    @Override
    public void setChecked(boolean checked) {
        selectAllCheckBox.setChecked(checked);
        item.setChecked(checked);
    }

    /**
     * Sets no text, because this layout has no label bound to the item; setText sets the title
     * instead.
     */
    @Override
    public void setCheckedText(FilterItem text) {
       item = text;
        selectAllCheckBox.setChecked(text.getChecked());
        item.setChecked(text.getChecked());
    }

    public void setOnClickListener(final ValueListener listener) {
        selectAllContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                listener.onValue(selectAllCheckBox.isChecked());
            }
        });
    }
}
