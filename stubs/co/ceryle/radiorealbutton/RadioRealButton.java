// Stand-in for RadioRealButton (com.github.ceryle:RadioRealButton 2.0.x, published on JitPack only
// and so not served here): one button of a RadioRealButtonGroup, a frame around a centred text.
// From XML it reads android:text and android:checked (the library's own rrb_* attributes are not
// declared here). A checked button is also "selected", so state_selected selectors style it.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

public class RadioRealButton extends FrameLayout {

    private static final int[] ATTRS = {android.R.attr.checked, android.R.attr.text};

    private final AppCompatTextView textView;
    private boolean checked;

    public RadioRealButton(Context context) {
        this(context, null);
    }

    public RadioRealButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioRealButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setDuplicateParentStateEnabled(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
            // ATTRS is sorted by attribute id, as obtainStyledAttributes needs: checked before text.
            setChecked(a.getBoolean(0, false));
            textView.setText(a.getText(1));
            a.recycle();
        }
    }

    public AppCompatTextView getTextView() {
        return textView;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }
}
