/*
 * Shows the result of a flight search started from SearchAirlineFragment. It reads the airline,
 * flight number and date from the launching intent, asks FlightDetailsViewModel for matching
 * flights, and reacts to the view model's details, loading and error LiveData. With exactly one
 * flight it jumps straight to AirlineDetailsActivity and closes itself. With several flights it
 * lists them and opens the tapped one while staying on the back stack. With no flights or a null
 * result it closes.
 */
package com.obnodex.android.trackflight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.res.ToolbarBuilder;
import com.obnodex.android.BaseActivity;
import com.obnodex.android.R;
import com.obnodex.android.trackflight.adapter.FlightStatusAdapter;
import com.obnodex.android.trackflight.model.pojo.Airline;
import com.obnodex.android.trackflight.model.pojo.AirlineDetails;
import com.obnodex.android.trackflight.viewmodel.FlightDetailsViewModel;
import com.obnodex.core.Analytics;
import com.obnodex.core.ToastUtils;

public class AirlineListActivity extends BaseActivity {

    private TextView flightCodeText;
    private TextView dateText;
    private Toolbar toolbar;
    private RecyclerView flightStatusList;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_airline_list);

        // This must run before loadFlightsFromIntent. It binds the toolbar and the two text views
        // that loadFlightsFromIntent writes to and that showDetails retitles.
        bindViews();
        loadFlightsFromIntent();
    }

    /**
     * Returns early when either required extra is missing, leaving the searching title in place
     * and attaching no observers. The extra keys must match the ones SearchAirlineFragment puts.
     */
    private void loadFlightsFromIntent() {
        final Intent intent = getIntent();

        if(intent == null ||
                !intent.hasExtra("selected_airline") ||
                !intent.hasExtra("selected_flight_number")) {
            return;
        }

        final Airline airline = intent.getParcelableExtra("selected_airline");
        final String flightNumber = intent.getStringExtra("selected_flight_number");
        // The month arrives already shifted by the sender from Calendar's zero-based month to 1 to
        // 12. Any missing date part defaults to 0.
        final int year = intent.getIntExtra("year", 0);
        final int month = intent.getIntExtra("month", 0);
        final int day = intent.getIntExtra("day", 0);

        final String iata = airline.getIata();
        flightCodeText.setText(iata + " " + flightNumber);
        dateText.setText(intent.getStringExtra("date"));

        final FlightDetailsViewModel flightDetailsViewModel = ViewModelProviders.of(this).get(FlightDetailsViewModel.class);
        flightDetailsViewModel.loadDetails(airline.getIata(), flightNumber, year, month, day);

        // LiveData delivers to these observers only once the activity is started, so
        // flightStatusList, found below the observe calls, is set before showDetails can run.
        flightDetailsViewModel.getDetails().observe(this, (it) -> showDetails(airline, it));
        progressBar = findViewById(R.id.progress);
        flightDetailsViewModel.getIsLoading().observe(this, (it) -> setProgressVisible(it));

        flightDetailsViewModel.getErrorMessage().observe(this, (it) -> showToast(it));

        flightStatusList = findViewById(R.id.rv_flight_statuses);
    }

    /**
     * A null result or a null status list closes the screen silently. An empty list closes it with
     * the no-flights toast.
     */
    private void showDetails(final Airline airline, final AirlineDetails it) {
        if(it == null || it.getFlightStatuses() == null) {
            finishIfNoFlights(true);
            return;
        }
        if(it.getFlightStatuses().size() == 1) { // single flight
            // Passing false makes openDetails finish this activity, so Back from the details
            // screen returns to the search form rather than to a one-item list.
            openDetails(0, it, false);
        } else if(it.getFlightStatuses().size() > 1) {
            toolbar.setTitle(R.string.found_flights);
            flightStatusList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            flightStatusList.setAdapter(new FlightStatusAdapter(this, it.getFlightStatuses(), (view) -> onFlightClicked(it, view), airline, it));
        } else {
            finishIfNoFlights(false);
        }
    }

    private void onFlightClicked(AirlineDetails it, View view) {
        // Ignores clicks whose tag is not an Integer, because the tag is cast and used as the
        // flight position.
        if (!(view.getTag() instanceof Integer)) {
            return;
        }
        Analytics.getInstance().logSelectContentButton("fst_flight_selected");
        Analytics.getInstance().logEvent("fst_flight_selected");
        // Passing true keeps this list open beneath the details screen, so the user can go back
        // and pick another flight.
        openDetails((Integer) view.getTag(), it, true);
    }

    /**
     * The null check is needed because the bar is only looked up when the intent holds the
     * required extras.
     */
    private void setProgressVisible(final Boolean it) {
        if(progressBar != null) {
            progressBar.setVisibility(it ? View.VISIBLE : View.GONE);
        }
    }

    private void showToast(final String it) {
        ToastUtils.show(this, it);
    }

    /**
     * When silent is true the screen closes without the no-flights toast.
     */
    private void finishIfNoFlights(final boolean silent) {
        if(!silent) {
            ToastUtils.show(this, getString(R.string.no_flights_found));
        }
        finish();
    }

    /**
     * Both the whole AirlineDetails and the chosen index are sent, under "airline_details" and
     * "selected_pos".
     */
    private void openDetails(final Integer position, final AirlineDetails details, boolean shouldShowResultScreen) {
        Intent intent = new Intent(AirlineListActivity.this, AirlineDetailsActivity.class);
        intent.putExtra("selected_pos", position);
        intent.putExtra("airline_details", details);
        startActivity(intent);

        if(!shouldShowResultScreen) {
            finish();
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        // Clears the title before the toolbar becomes the action bar. ToolbarBuilder then applies
        // the searching title and an up arrow, which onOptionsItemSelected maps to Back.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ToolbarBuilder.Companion.create(this, getSupportActionBar(), toolbar).setTitleRes(R.string.searching).showHomeAsUp().apply();
        }

        flightCodeText = findViewById(R.id.tv_flight_code);
        dateText = findViewById(R.id.tv_date);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logged on every start, including returns from the details screen, not only on creation.
        Analytics.getInstance().logEvent("show_fst_airline_list");
        Analytics.getInstance().setCurrentScreen(this, "fst_airline_list", getClass().getSimpleName());
    }
}
