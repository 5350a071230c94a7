/*
 * A search bar that inflates its own layout with a toolbar, a text field and a clear button, and
 * reports typed text to one listener after a 600 ms pause. Each change cancels the search still
 * pending from the previous change, so a quick burst of typing produces a single callback with the
 * final text. The clear button shows only while there is text, and the cursor shows only while the
 * field has focus.
 */
package com.obnodex.android.trackflight.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.app.res.ToolbarBuilder;
import com.obnodex.android.R;

public class SearchView extends RelativeLayout {

    public interface OnSearchChangedListener {
        void onSearchChanged(String newText);
    }

    private OnSearchChangedListener listener;

    private View clearButton;
    private EditText editText;
    private Toolbar toolbar;

    /**
     * Created on the constructing thread's looper, so the delayed searches run on that thread.
     */
    private Handler handler = new Handler();

    private Runnable pendingSearch;

    public SearchView(final Context context) {
        super(context);
        initView();
    }

    public SearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SearchView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor calls this, so the child views and listeners exist as soon as the view is
     * built.
     */
    void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_search_bar, this, false);
        addView(view);

        ToolbarBuilder.Companion.create(getContext(), getToolbarParent());

        toolbar = findViewById(R.id.toolbar);
        editText = findViewById(R.id.et_search);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Typing "ab" quickly first posts a search for "a". The second change removes it
                // and posts one for "ab", so the listener gets only "ab", 600 ms after the last
                // key.
                handler.removeCallbacks(pendingSearch);
                pendingSearch = () -> dispatchSearch(s);
                handler.postDelayed(pendingSearch, 600);

                if (clearButton != null) {
                    clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            private void dispatchSearch(CharSequence s) {
                if (listener != null) {
                    listener.onSearchChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        // The lambda parameter named editText shadows the field; it is the view whose focus
        // changed.
        editText.setOnFocusChangeListener((editText, hasFocus) -> updateCursorVisibility(editText, hasFocus));

        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener((it) -> clearText(it));
    }

    private static void updateCursorVisibility(final View editText, final boolean hasFocus) {
        if (hasFocus) {
            ((EditText)editText).setCursorVisible(true);
        } else {
            ((EditText)editText).setCursorVisible(false);
        }
    }

    private void clearText(final View it) {
        // Setting empty text goes through the watcher. The listener is told about the empty query
        // after the usual delay, and the clear button hides.
        editText.setText("");
    }

    /**
     * Clearing and re-appending fires the watcher twice. The second change cancels the search
     * posted for the empty text, so one fresh search with the unchanged query runs, and the cursor
     * ends up at the end. SelectAirlineActivity calls this once the airline data arrives.
     */
    public void refreshText() {
        if (editText != null) {
            final String textToAppend = editText.getText().toString();

            editText.setText("");
            editText.append(textToAppend);
        }
    }

    public int getSearchTextLength() {
        if (editText != null) {
            return editText.length();
        }

        return 0;
    }

    public void setOnSearchChangeListener(OnSearchChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Falls back to a fresh lookup when the stored reference is null.
     */
    public Toolbar getToolbar() {
        if(toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    public View getToolbarParent() {
        return findViewById(R.id.toolbarBg);
    }

    public void setSearchTextHint(int resourceId) {
        if (editText != null) {
            editText.setHint(resourceId);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setTitle(final int titleId) {
        getToolbar().setTitle(titleId);
    }
}
