/*
 * A form for tracking a flight. The user picks an airline in SelectAirlineActivity, picks a date
 * in CalendarActivity and types a flight number; submitting opens AirlineListActivity with those
 * values as extras. FlightSearchViewModel holds the selected airline and date as LiveData, and
 * observers copy them into the text fields. The last submitted search is stored as Gson JSON in
 * AppPreferences and loaded back into the view model and the number field in onActivityCreated, so
 * the form reopens filled.
 */
package com.obnodex.android.trackflight.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.obnodex.android.R;
import com.obnodex.android.calendar.view.CalendarActivity;
import com.obnodex.android.fragments.SubActivityFragment;
import com.obnodex.android.trackflight.model.pojo.Airline;
import com.obnodex.android.trackflight.model.pojo.TrackFlightHistory;
import com.obnodex.android.trackflight.viewmodel.FlightSearchViewModel;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.core.Analytics;
import com.obnodex.core.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SearchAirlineFragment extends SubActivityFragment implements View.OnClickListener {

    public static SearchAirlineFragment newInstance() {
        return new SearchAirlineFragment();
    }

    private FlightSearchViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_airline, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    private EditText flightNameInput;
    private EditText flightNumberInput;
    private EditText departureInput;

    /**
     * The airline field, the date field and the find button all send their clicks to onClick,
     * which opens the matching picker or submits the search.
     */
    private void bindViews(final View view) {
        flightNameInput = view.findViewById(R.id.et_flight_name);

        final Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_track_flight_field_drawable);
        flightNameInput.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        flightNameInput.setOnClickListener(this);

        flightNumberInput = view.findViewById(R.id.et_flight_number);

        departureInput = view.findViewById(R.id.et_flight_departure);
        departureInput.setOnClickListener(this);

        view.findViewById(R.id.bt_find_flights).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(R.string.track_a_flight);

        // initDate runs before the observers attach and before restoreFromHistory, so a saved
        // search overrides the initial date. The observers then write whichever values are current
        // into the fields.
        viewModel = ViewModelProviders.of(this).get(FlightSearchViewModel.class);
        viewModel.initDate();

        viewModel.getFormattedDate().observe(this, (it) -> setDepartureText(it));
        viewModel.getSelectedAirline().observe(this, (it) -> setAirlineName(it));

        restoreFromHistory();
    }

    private void setDepartureText(final String it) {
        if (departureInput != null) {
            departureInput.setText(it);
        }
    }

    /**
     * A null airline leaves the current text in place instead of clearing the field.
     */
    private void setAirlineName(final Airline it) {
        if (it != null) {
            flightNameInput.setText(it.getDisplayName());
        }
    }

    private void restoreFromHistory() {
        final String trackFlightHistory = AppPreferences.getTrackFlightHistory();
        // An empty or missing preference skips restoring, and so does a parse that yields null.
        if(!TextUtils.isEmpty(trackFlightHistory)) {
            final TrackFlightHistory restoredTrackFlightHistory = new Gson().fromJson(trackFlightHistory, TrackFlightHistory.class);

            if (restoredTrackFlightHistory != null) {
                viewModel.getSelectedAirline().setValue(restoredTrackFlightHistory.getAirline());
                viewModel.getSelectedDate().setValue(restoredTrackFlightHistory.getSearchDateWithinSafeBound());
                flightNumberInput.setText(String.valueOf(restoredTrackFlightHistory.getFlightNumber()));
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.bt_find_flights:
                submitSearch();
                break;
            case R.id.et_flight_departure:
                openDatePicker();
                break;
            case R.id.et_flight_name:
                openAirlinePicker();
                break;
        }
    }

    private void submitSearch() {

        // Nothing happens when validateInput rejects the typed number. Otherwise the extras use
        // the keys AirlineListActivity reads.
        if (viewModel.validateInput(flightNumberInput.getText().toString())) {
            Analytics.getInstance().logSelectContentButton("fst_search");
            final Intent intent = new Intent(getActivity(), AirlineListActivity.class);
            intent.putExtra("selected_airline", (Parcelable) viewModel.getSelectedAirline().getValue());
            intent.putExtra("selected_flight_number", flightNumberInput.getText().toString());

            final Calendar selectedDate = viewModel.getSelectedDate().getValue();

            intent.putExtra("year", selectedDate.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so March arrives as 2 and is sent as 3. The year and
            // day are sent unchanged.
            intent.putExtra("month", selectedDate.get(Calendar.MONTH) + 1);
            intent.putExtra("day", selectedDate.get(Calendar.DAY_OF_MONTH));
            // A display label only, formatted in the device locale as short day name, two-digit
            // day and short month name. The numeric extras above carry the date for the actual
            // search.
            intent.putExtra("date", new SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(selectedDate.getTime()));

            // History is saved before navigating, so the next time the form is created it restores
            // the search just submitted.
            saveHistory(selectedDate);

            startActivity(intent);
        }
    }

    private void saveHistory(final Calendar selectedDate) {
        // Stores the date as epoch milliseconds, together with the airline and the flight number
        // exactly as typed.
        final String trackFlightHistoryJson = new Gson().toJson(new TrackFlightHistory(viewModel.getSelectedAirline().getValue(), selectedDate.getTimeInMillis(), flightNumberInput.getText().toString()));
        AppPreferences.setTrackFlightHistory(trackFlightHistoryJson);
    }

    private void openAirlinePicker() {
        Analytics.getInstance().logSelectContentButton("fst_select_airline");

        final Intent intent = new Intent(getActivity(), SelectAirlineActivity.class);
        // Request code 10 pairs with the airline branch in onActivityResult, which reads the
        // "selected_airline" extra that SelectAirlineActivity sets.
        startActivityForResult(intent, 10);
    }

    private void openDatePicker() {
        if(getActivity() == null) {
            return;
        }
        Analytics.getInstance().logSelectContentButton("fst_departure_date");
        hideKeyboard();
        final Calendar calendar = viewModel.getSelectedDate().getValue();
        final Intent intent = new Intent(getActivity(), CalendarActivity.class);
        // The calendar opens on the currently selected date, bounded by DateUtils' minimum and
        // maximum dates.
        intent.putExtras(CalendarActivity.FACTORY.buildExtras(calendar , null, DateUtils.toCalendar(DateUtils.getMinDate()), DateUtils.getMaxDate(), 0));
        // Request code 11 pairs with the date branch in onActivityResult.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each accepted result is written into the view model, and the observers attached in
        // onActivityCreated then update the fields. Any other result code leaves the selection
        // unchanged.
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    final Airline selectedAirline = data.getParcelableExtra("selected_airline");
                    viewModel.getSelectedAirline().setValue(selectedAirline);
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("extra_calendar_selected_date")) {
                    final Date selectedDate = (Date) data.getSerializableExtra("extra_calendar_selected_date");
                    viewModel.getSelectedDate().setValue(DateUtils.toCalendar(selectedDate));
                }
                break;
        }
    }

    public void hideKeyboard() {
        // Uses the number field's window token to close the soft keyboard before the calendar
        // screen opens.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(flightNumberInput.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance().logEvent("show_fst_form");
        Analytics.getInstance().setCurrentScreen(getActivity(), "fst_form", getClass().getSimpleName());
    }
}
