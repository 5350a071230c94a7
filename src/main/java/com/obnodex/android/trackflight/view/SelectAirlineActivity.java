/*
 * Lets the user pick an airline from a searchable list and returns it to the caller with RESULT_OK
 * in the "selected_airline" extra. AirlinesViewModel loads the airlines and publishes a filtered
 * list, a loading flag, the full data and errors. Text typed in SearchView reaches the view
 * model's filter after the bar's delay. The observers here redraw the list and switch the progress
 * bar, the no-results text and the recently selected header.
 */
package com.obnodex.android.trackflight.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.res.ToolbarBuilder;
import com.obnodex.android.BaseActivity;
import com.obnodex.android.R;
import com.obnodex.android.trackflight.adapter.AirlineAdapter;
import com.obnodex.android.trackflight.model.pojo.Airline;
import com.obnodex.android.trackflight.model.pojo.Airlines;
import com.obnodex.android.trackflight.viewmodel.AirlinesViewModel;
import com.obnodex.core.Analytics;
import com.obnodex.core.ToastUtils;

import java.util.ArrayList;

public class SelectAirlineActivity extends BaseActivity {

    SearchView searchView;

    View recentlySelectedView;

    RecyclerView airlinesRecycler;

    ProgressBar progressBar;

    TextView noResultsText;

    AirlinesViewModel viewModel;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_airline);

        // The views must be bound before observeViewModel, whose callbacks use them.
        setupSearchToolbar();
        bindViews();
        observeViewModel();
    }

    private void setupSearchToolbar() {
        searchView = findViewById(R.id.ll_search_container);

        setSupportActionBar(searchView.getToolbar());

        if (getSupportActionBar() != null) {
            ToolbarBuilder.Companion.create(this, getSupportActionBar(), searchView.getToolbarParent()).showHomeAsUp().useCloseIcon().setTitleRes(R.string.airline).apply();
        }

        searchView.setOnSearchChangeListener((it) -> onSearchTextChanged(it));

        searchView.setSearchTextHint(R.string.airline_name_or_code);
    }

    /**
     * Called from SearchView's delayed dispatch rather than on each keystroke.
     */
    private void onSearchTextChanged(final String it) {
        viewModel.filter(it);
    }

    private void bindViews() {

        airlinesRecycler = findViewById(R.id.rv_airlines);
        progressBar = findViewById(R.id.progress);
        noResultsText = findViewById(R.id.tv_no_results);
        recentlySelectedView = findViewById(R.id.rl_recently_selected);
    }

    private void observeViewModel() {

        viewModel = ViewModelProviders.of(this).get(AirlinesViewModel.class);

        // Loading starts before the observers attach. LiveData hands them the latest values once
        // the activity starts, so a result published in between is not lost.
        viewModel.loadAirlines();

        viewModel.getFilteredAirlines().observe(this, (it) -> showAirlines(it));
        viewModel.getIsLoading().observe(this, (it) -> setLoading(it));
        // When the full airline data arrives, refreshText re-sends the current query, so text
        // typed before loading finished is filtered again.
        viewModel.getAirlines().observe(this, (it) -> onAirlinesLoaded(it));

        viewModel.getErrorMessage().observe(this, (it) -> showToast(it));
    }

    /**
     * A new layout manager and adapter are set on each update, so the list is rebuilt from the
     * given items every time.
     */
    private void showAirlines(final ArrayList<Airline> it) {

        if (airlinesRecycler != null) {
            airlinesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            airlinesRecycler.setAdapter(new AirlineAdapter(this, it, (view) -> onAirlineClicked(view)));
            airlinesRecycler.setOnTouchListener((view, motionEvent) -> onSearchTouch(view, motionEvent));
        }

        noResultsText.setVisibility(View.GONE);
        recentlySelectedView.setVisibility(View.GONE);

        // An empty list with a query shows the no-results text, and an empty list with no query
        // shows neither view. A non-empty list shows the recently selected header only while the
        // query is empty.
        if(it == null || it.isEmpty()) {
            if(searchView.getSearchTextLength() > 0) {
                noResultsText.setVisibility(View.VISIBLE);
            }
        } else {
            if(searchView.getSearchTextLength() == 0) {
                recentlySelectedView.setVisibility(View.VISIBLE);
            }
        }

        if (progressBar != null) {
            if(it == null || it.isEmpty()) {
                // For an empty list the bar follows the current loading flag, and is left as it is
                // when that flag has no value yet. Any items hide it.
                if(viewModel.getIsLoading().getValue() != null) {
                    progressBar.setVisibility(viewModel.getIsLoading().getValue() ? View.VISIBLE : View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    private void onAirlineClicked(View view) {
        if (!(view.getTag() instanceof Airline)) {
            return;
        }
        final Airline airline = (Airline) view.getTag();
        // The airline is handed to the view model before returning. The intent key matches what
        // SearchAirlineFragment reads for request code 10.
        viewModel.addAirline(airline);
        final Intent intent = new Intent();
        intent.putExtra("selected_airline", airline);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private boolean onSearchTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the touch continue to the list, so scrolling still works after the
        // keyboard is hidden.
        hideKeyboard(searchView.getEditText());
        return false;
    }

    private void setLoading(final Boolean it) {
        if (progressBar != null && it != null) {
            if (it) {
                // A load that starts while items are already shown keeps the bar hidden, so the
                // spinner appears only over an empty list.
                if (viewModel.getFilteredAirlines().getValue() != null && !viewModel.getFilteredAirlines().getValue().isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void onAirlinesLoaded(final Airlines it) {
        if (it != null) {
            searchView.refreshText();
        }
    }

    private void showToast(final String it) {
        ToastUtils.show(this, it);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's close icon acts as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.getInstance().logEvent("show_fst_select_airline");
        Analytics.getInstance().setCurrentScreen(this, "fst_select_airline", getClass().getSimpleName());
    }
}
