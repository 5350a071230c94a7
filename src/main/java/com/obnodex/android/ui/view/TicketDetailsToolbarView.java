/*
 * A toolbar header for a ticket details screen that inflates its own layout, attaches a menu with
 * share and edit actions, and shows a title plus a search summary view. Menu taps go through
 * onMenuItemSelected to a ShareListener supplied by bind and an EditListener supplied by
 * setupEditMenu. Either listener can be absent, in which case its action is reported as not
 * handled.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obnodex.android.R;
import com.obnodex.android.ui.search.SearchFormData;

public class TicketDetailsToolbarView extends LinearLayout {

    private Toolbar toolbar;

    private TextView titleView;
    private SearchInfoView searchInfoView;
    private ShareListener shareListener;
    private EditListener editListener;

    public TicketDetailsToolbarView(Context context) {
        super(context);
        setupViews(context);
    }

    public TicketDetailsToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public TicketDetailsToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // The menu is inflated right after the toolbar is found, so the getMenu lookups in the
        // other methods can see the share and edit items.
        LayoutInflater.from(context).inflate(R.layout.ticket_details_toolbar_view, this, true);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.ticket_details_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        titleView = findViewById(R.id.toolbarTitle);
        searchInfoView = findViewById(R.id.searchInfoView);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Returns true only when an item is actually handled; if the matching listener is null the
        // check falls through to false, so the toolbar treats the tap as unhandled.
        if (item.getItemId() == R.id.share && shareListener != null) {
            shareListener.onShareClick();
            return true;
        }
        if (item.getItemId() == R.id.edit && editListener != null) {
            editListener.onEditClick();
            return true;
        }
        return false;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Fills the summary, shows its last divider and sets the title from the form data. The share
     * listener is replaced on each call, so passing null turns later share taps into unhandled
     * ones.
     */
    public void bind(SearchFormData searchFormData, ShareListener shareListener) {
        searchInfoView.setData(searchFormData);
        searchInfoView.setLastDividerVisible(true);
        titleView.setText(searchFormData.getTitle());
        this.shareListener = shareListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows or hides the toolbar's menu items (share, edit), e.g. for the screenshot copy.
     */
    public void setButtonsVisible(boolean visible) {
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Stores the edit callback and makes the edit item visible; if the menu has no such item, the
     * listener is kept but nothing is shown.
     */
    public void setupEditMenu(EditListener editListener) {
        this.editListener = editListener;
        MenuItem editMenuItem = toolbar.getMenu().findItem(R.id.edit);
        if (editMenuItem != null) {
            editMenuItem.setVisible(true);
        }
    }

    /**
     * Makes the summary tappable and gives it its themed background in the same step.
     */
    public void setupSearchInfoContainerClickListener(View.OnClickListener onClickListener) {
        searchInfoView.setOnClickListener(onClickListener);
        searchInfoView.applyThemeBackground();
    }

    /**
     * Does nothing when the menu has no share item.
     */
    public void setShareVisible(boolean visible) {
        MenuItem item = toolbar.getMenu().findItem(R.id.share);
        if (item == null) {
            return;
        }

        item.setVisible(visible);
    }

    public interface ShareListener {
        void onShareClick();
    }

    public interface EditListener {
        void onEditClick();
    }
}
