/*
 * Checkbox row bound to a FilterItem. The constructor inflates the row layout into this view and
 * finds its parts, and setCheckedText binds an item's name and state. A click on the row container
 * flips both the checkbox and the item, then runs the ActionListener. setCheckedText must come
 * before setChecked or a click, since both use the bound item.
 */
package ru.cyvatix.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.cyvatix.filter.R;
import ru.cyvatix.filter.listener.ActionListener;

public class FilterItemView extends LinearLayout {

    protected CheckBox checkBox;
    protected TextView label;
    protected RelativeLayout container;
    protected ViewStub importStub;
    protected FilterItem item;

    public FilterItemView(Context context) {
        this(context, null);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
    }

    protected void setUpView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.base_expanded_list_item, this, true);

        container = (RelativeLayout) findViewById(R.id.rlay_base_filter_list_item);
        label = (TextView) findViewById(R.id.txtv_base_filter_list_item);
        checkBox = (CheckBox) findViewById(R.id.cbox_base_filter_list_item);
        importStub = (ViewStub) findViewById(R.id.stub_import_airline);

        // Turning off state saving keeps the checkbox from being restored over the bound item's
        // value.
        checkBox.setSaveEnabled(false);
    }

    public void setCheckedText(FilterItem text) {
        item = text;
        label.setText(text.getName());
        checkBox.setChecked(text.getChecked());
    }

    public void setChecked(boolean checked) {
        item.setChecked(checked);
        checkBox.setChecked(checked);
    }

    /**
     * Overloads rather than overrides View.setOnClickListener, and it attaches to the container,
     * not to this view.
     */
    public void setOnClickListener(final ActionListener listener) {
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
                item.setChecked(!item.getChecked());
                listener.onAction();
            }
        });
    }


}
