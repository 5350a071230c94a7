/*
 * Drives the flight search form screen. It binds the simple and complex form views, plus the
 * passenger, trip-class and search buttons, to a SearchFormData object taken from the parent
 * fragment. Field taps open either the calendar activity or the airport search activity. Their
 * results come back through onActivityResult, are written into the form data, and the views are
 * then re-bound from it. The flags isComplexSearch and isReturnSearch decide which form is shown,
 * which calendar variant opens and where a picked date is stored. Pressing search validates the
 * form, then either hands it to the progressive results activity or starts the list-based search,
 * depending on a remote flag.
 */
package com.obnodex.android.ui.editsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import co.ceryle.radiorealbutton.RadioRealButton;

import com.app.res.ToolbarBuilder;
import com.obnodex.android.BaseActivity;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.airport.view.AirportSearchActivity;
import com.obnodex.android.calendar.view.CalendarActivity;
import com.obnodex.android.progressivesearch.model.FlightSearchManager;
import com.obnodex.android.progressivesearch.view.FlightResultsActivity;
import com.obnodex.android.ui.dialog.PassengersDialogFragment;
import com.obnodex.android.ui.host.SearchFormHost;
import com.obnodex.android.ui.search.ComplexSearchSegment;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.search.SearchItinerary;
import com.obnodex.android.ui.view.ComplexSearchFormView;
import com.obnodex.android.ui.view.SearchFormPassengersButton;
import com.obnodex.android.ui.view.SearchFormTripClassButton;
import com.obnodex.android.ui.view.SearchModeView;
import com.obnodex.android.ui.view.SimpleSearchFormView;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.android.utils.ProposalSorter;
import com.obnodex.android.utils.Utils;
import com.obnodex.core.Analytics;
import com.obnodex.core.AppPreferences;
import com.obnodex.core.ToastUtils;

import java.util.Calendar;
import java.util.Date;

import com.obnodex.android.progressivesearch.model.pojo.Passengers;
import ru.cyvatix.core.search.params.SearchParams;
import ru.cyvatix.core.search_airports.object.PlaceData;

/**
 * Registered as the listener of both form views in setupFormData, so date, origin and destination
 * taps from either form arrive in the callbacks below.
 */
public class SearchFormFragment extends BaseFragment implements ComplexSearchFormView.CountListener, SimpleSearchFormView.SearchFormListener {

    /**
     * Request codes told apart in onActivityResult; the progressive results screen uses the
     * literal 20003 instead.
     */
    private static final int REQUEST_CALENDAR = 2;
    private static final int REQUEST_AIRPORT_SEARCH = 3;

    private SearchFormPassengersButton passengersButton;
    private SearchFormTripClassButton tripClassButton;
    private Button searchButton;
    private SimpleSearchFormView simpleSearchView;
    private ComplexSearchFormView complexSearchView;
    private SearchFormData formData;
    private SearchFormHost listener;
    private SearchModeView searchModeView;
    private RadioRealButton roundTripButton;

    /**
     * Index of the segment whose date the open calendar is choosing, kept so onActivityResult
     * writes the picked date to the right place; in a simple return search, 1 means the return
     * date.
     */
    private int dialogSegment;
    private boolean isComplexSearch = false;
    /**
     * Starts as a return search. Like dialogSegment and isComplexSearch, this flag is written to
     * the saved state.
     */
    private boolean isReturnSearch = true;

    //creating
    public static SearchFormFragment newInstance() {
        return new SearchFormFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the activity's action bar while this form exists; onStop hides it too, and only
        // onDestroy shows it again.
        updateActivityUi(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // init
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(getActivity().getApplicationInfo().labelRes));

        if (savedInstanceState != null) {
            // When a key is absent the defaults are segment 0, the simple form and return search,
            // matching the field initialisers.
            dialogSegment = savedInstanceState.getInt("extra_dialog_segment_showed");
            isComplexSearch = savedInstanceState.getBoolean("extra_is_complex_search_selected");
            isReturnSearch = savedInstanceState.getBoolean("extra_is_return_search_selected", true);
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.search_form_fragment, container, false);

        setHasOptionsMenu(true);
        // The instance is retained, so these flags also survive configuration changes without
        // going through the bundle.
        setRetainInstance(true);

        // The parent fragment must implement SearchFormHost, or this cast throws; it supplies the
        // form data and saves it in onPause.
        listener = (SearchFormHost) getParentFragment();
        bindViews(view);

        // Only visibility is set here; form values are bound in onResume, because formData is
        // still unset at this point.
        updateFormVisibility();

        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setMenuVisibility(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissDialog();

        // formData is fetched again from the host on every resume, so changes made while another
        // activity was on top are shown.
        setupFormData();
        Analytics.getInstance().logEvent("show_flight_search_form");
        Analytics.getInstance().setCurrentScreen(getActivity(), "flight_search_form", getClass().getSimpleName());
    }

    private void bindViews(ViewGroup view) {
        passengersButton = view.findViewById(R.id.btn_passengers);
        tripClassButton = view.findViewById(R.id.btn_trip_class);
        searchButton = view.findViewById(R.id.btn_search);
        simpleSearchView = view.findViewById(R.id.simple_search_view);
        complexSearchView = view.findViewById(R.id.complex_search_view);

        passengersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPassengersDialog();
            }
        });


        tripClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showTripClassMenu();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!Utils.isButtonClickTrackingEnabled()) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                // validateSearch returns true when something is wrong and has already shown a
                // toast, so a true result aborts the search.
                if (validateSearch(getActivity(), formData, isComplexSearch, complexSearchView)) {
                    return;
                }

                // Connectivity is checked only after validation, so form errors are still reported
                // while offline.
                if (!Utils.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection_available), Toast.LENGTH_LONG).show();
                    return;
                }

                // The params are built from the form as just validated, and only then is the
                // search saved.
                final SearchParams searchParams = formData.toSearchParams(getContext(), isComplexSearch);
                formData.saveSearch(isComplexSearch);

                Analytics.getInstance().logSelectContentButton("flight_search_button_clicked");
                Analytics.getInstance().logEvent("start_flight_search");

                if (isComplexSearch) {
                    Analytics.getInstance().logEvent("start_flight_complex_search");
                } else if (isReturnSearch) {
                    Analytics.getInstance().logEvent("start_flight_return_search");
                } else {
                    Analytics.getInstance().logEvent("start_flight_single_search");
                }

                Analytics.getInstance().logSearch(TicketDetailsFragment.buildAnalyticsBundle(formData));

                // Feature flag: progressive search, or the legacy list-first path.
                final boolean useProgressive = AppRemoteConfig.Companion.isProgressiveSearchEnabled();
                // In the progressive path the form data goes to the FlightSearchManager singleton
                // and the sorter is reset before the results activity is launched; its result
                // returns to onActivityResult under 20003.
                if (useProgressive) {
                    trackScreenOnce("progressive_search_user");
                    FlightSearchManager.INSTANCE.prepare(formData, true);
                    ProposalSorter.reset();
                    startActivityForResult(
                            new Intent(getActivity(), FlightResultsActivity.class),
                            20003);
                } else {
                    trackScreenOnce("normal_search_user");
                    // The legacy path starts the search here, then passes a new SearchingFragment
                    // to showSearchResults.
                    startSearch(searchParams);
                    showSearchResults(SearchingFragment.newInstance(), true);
                }
            }
        });


        searchModeView = view.findViewById(R.id.search_modes);
        searchModeView.setSearchModeListener(new SearchModeView.OnModeChangeListener() {
            @Override
            public void onModeChanged(final int newSearchMode) {
                if (getActivity() == null) {
                    return;
                }
                // 3: complex search, 2: return search, otherwise one-way
                isComplexSearch = newSearchMode == 3;
                // Both flags come from the same value, so at most one is true; for example, mode 2
                // gives complex false and return true.
                isReturnSearch = newSearchMode == 2;

                Analytics.getInstance().logSelectContentButton("search_mode_clicked");

                if (isComplexSearch) {
                    Analytics.getInstance().logEvent("show_flight_complex_search_form");
                } else if (isReturnSearch) {
                    Analytics.getInstance().logEvent("show_flight_return_search_form");
                } else {
                    Analytics.getInstance().logEvent("show_flight_single_search_form");
                }

                // Only visibility changes here; setupFormData, which copies isReturnSearch into
                // the itinerary, runs on the next resume.
                updateFormVisibility();
            }
        });
        applyDeepLinkMode();
        ToolbarBuilder.Companion.setup(getActivity(), searchModeView);
        // Kept for selectReturnMode, which clicks this button from code.
        roundTripButton = view.findViewById(R.id.rb_round_trip);
    }

    /** Applies a flights search mode passed in the launching intent of the main activity, if any. */
    private void applyDeepLinkMode() {

        // Runs only for a MainActivity that has an intent; when the extra is absent, -1 is still
        // passed to setMode.
        if (getActivity() instanceof MainActivity && getActivity().getIntent() != null) {
            int mode = getActivity()
                    .getIntent()
                    .getIntExtra("deep_link_target_screen_flights_search_mode", -1);
            searchModeView.setMode(mode);
        }
    }

    private void trackScreenOnce(final String screenName) {
        // Once the preference flag is set, later calls return early, so only the first search path
        // taken records its counter.
        if (AppPreferences.isPsOrNormalEventSent()) return;
        Analytics.getInstance().logCountersSelected(screenName);
        AppPreferences.setPsOrNormalEventSent(true);
    }

    private void updateFormVisibility() {
        // The complex view is shown on its own; the return state applies only to the simple view.
        if (isComplexSearch) {
            simpleSearchView.setVisibility(View.GONE);
            complexSearchView.setVisibility(View.VISIBLE);
        } else {
            complexSearchView.setVisibility(View.GONE);
            simpleSearchView.setVisibility(View.VISIBLE);
            simpleSearchView.setReturn(isReturnSearch);
        }
    }

    private void setupFormData() {

        if (getActivity() == null) {
            return;
        }
        // The host's object replaces the local reference, and its round-trip flag is forced to the
        // current mode before any view reads it.
        formData = listener.getSearchFormData();
        formData.getItinerary().setRoundTrip(isReturnSearch);

        simpleSearchView.setUpData(formData);
        // Listeners are reattached on every call, and both views report to this fragment.
        simpleSearchView.setListener(this);

        complexSearchView.setupData(formData);
        complexSearchView.setListener(this);

        passengersButton.setData(formData.getPassengers());
        tripClassButton.setData(formData.getTripClassTitle(getContext()));
    }

    private void showPassengersDialog() {

        Analytics.getInstance().logSelectContentButton("select_traveller_click");

        // The dialog starts from the current passengers; only a confirmed change is written to
        // both the button and formData, and a dismissal leaves them as they were.
        showDialog(new PassengersDialogFragment(formData.getPassengers(), new PassengersDialogFragment.ResultListener() {
            @Override
            public void onPassengersChanged(final Passengers result) {
                passengersButton.setData(result);
                formData.setPassengers(result);
                hideDialog();
                Analytics.getInstance().logSelectContentButton("traveller_selected");
            }

            @Override
            public void onDismissed() {
                hideDialog();
            }
        }));
    }

    private void showTripClassMenu() {
        Analytics.getInstance().logSelectContentButton("select_trip_class_click");
        final PopupMenu popupMenu = new PopupMenu(getContext(), tripClassButton);
        // onTripClassSelected's boolean tells PopupMenu whether the tapped item was handled.
        popupMenu.setOnMenuItemClickListener((MenuItem menuItem) -> onTripClassSelected(menuItem));
        popupMenu.inflate(R.menu.trip_class);
        popupMenu.show();

    }

    private boolean onTripClassSelected(final MenuItem menuItem) {
        // A menu item with no mapped trip class yields null and is left unhandled, with formData
        // unchanged.
        final String tripClass = SearchFormData.getTripClassForMenuItem(menuItem.getItemId());
        if (tripClass != null) {
            Analytics.getInstance().logSelectContentButton(tripClass + "_trip_class_selected");
            formData.setTripClass(tripClass);
            tripClassButton.setData(formData.getTripClassTitle(getContext()));
            return true;
        }
        return false;
    }

    private void openCalendar(Date startDate, Date endDate, Date minDate, int segmentNumber, boolean isComplexSearch, String originIata, String destinationIata) {

        Calendar calendarMinDate = DateUtils.toCalendar(minDate);
        Calendar calendarMaxDate = DateUtils.getMaxCalendar();

        Calendar calendarStartDate = DateUtils.toCalendar(startDate);
        // With no start date the calendar opens on the minimum date; for example, an undated
        // complex segment after one dated the 10th opens on the 10th.
        if (calendarStartDate == null) {
            calendarStartDate = calendarMinDate;
        }

        Calendar endStartDate = DateUtils.toCalendar(endDate);

        Bundle calendarExtras;
        Intent intent = new Intent(getActivity(), CalendarActivity.class);

        // Complex and one-way modes build the same single-date extras (fifth argument 0). Only a
        // simple return search asks for a range (1), with titles, icons and the end being picked.
        // The sixth argument is true only when both IATA codes are known.
        if (isComplexSearch) {
            // Complex search - single date only
            calendarExtras = CalendarActivity.FACTORY.createExtras(calendarStartDate, endStartDate, calendarMinDate, calendarMaxDate,
                    0, originIata != null && destinationIata != null, originIata, destinationIata);
            CalendarActivity.FACTORY.setTitle(calendarExtras, R.string.departure_date);

            intent.putExtras(calendarExtras);
        } else {
            if (!isReturnSearch) {
                // One-way search - single date only
                calendarExtras = CalendarActivity.FACTORY.createExtras(calendarStartDate, endStartDate, calendarMinDate, calendarMaxDate,
                        0, originIata != null && destinationIata != null, originIata, destinationIata);
                CalendarActivity.FACTORY.setTitle(calendarExtras, R.string.departure_date);

                intent.putExtras(calendarExtras);
            } else {
                // Return search date range

                calendarExtras = CalendarActivity.FACTORY.createExtras(calendarStartDate, endStartDate, calendarMinDate, calendarMaxDate,
                        1, originIata != null && destinationIata != null, originIata, destinationIata);
                CalendarActivity.FACTORY.setTitle(calendarExtras, R.string.select_dates);
                CalendarActivity.FACTORY.setRangeTitles(calendarExtras, R.string.departure_date, R.string.return_date);
                CalendarActivity.FACTORY.setRangeIcons(calendarExtras, R.drawable.ic_flight_white_departure, R.drawable.ic_flight_white_return);
                // Segment 1 is the return date; any other segment starts with the departure date
                CalendarActivity.FACTORY.setSelectingStart(calendarExtras, dialogSegment != 1);

                intent.putExtras(calendarExtras);
            }
        }

        startActivityForResult(intent, REQUEST_CALENDAR);
    }

    private void openDateSelection(int segment) {
        // Set before the calendar opens, because onActivityResult needs it to find the complex
        // segment to update.
        dialogSegment = segment;

        if (isComplexSearch) {
            // Complex search - selecting for a specific segment
            final Date minDate = previousSegmentDate(segment);
            final ComplexSearchSegment complexSegment = formData.getSegments().get(segment);
            final PlaceData origin = complexSegment.getOrigin();
            final PlaceData destination = complexSegment.getDestination();
            openCalendar(complexSegment.getDate(), null, minDate, segment, isComplexSearch,
                    origin != null ? origin.getIata() : null,
                    destination != null ? destination.getIata() : null);
        } else {
            SearchItinerary itinerary = formData.getItinerary();
            final PlaceData origin = itinerary.getOrigin();
            final PlaceData destination = itinerary.getDestination();
            // Simple mode always passes both itinerary dates and the general minimum date; the
            // segment matters only through dialogSegment.
            openCalendar(itinerary.getDepartureDateAsDate(), itinerary.getReturnDateAsDate(), DateUtils.getMinDate(), segment, isComplexSearch,
                    origin != null ? origin.getIata() : null,
                    destination != null ? destination.getIata() : null);
        }
    }

    private Date previousSegmentDate(int segmentNumber) {
        // Segment 0 has no segment before it, so it uses the first-segment minimum.
        if (segmentNumber == 0) {
            return DateUtils.getFirstSegmentMinDate();
        }
        // Walks backwards past undated segments: with segments dated [5th, none, none], segment 2
        // checks 1, then 0, and returns the 5th.
        for (int i = segmentNumber - 1; i >= 0; i--) {
            ComplexSearchSegment segment = formData.getSegments().get(i);
            if (segment.getDate() != null) {
                return segment.getDate();
            }
        }
        // No earlier segment has a date, so the current time becomes the bound.
        return new Date();
    }

    /**
     * This method checks form data validity. If any of search restrictions are violated, it returns true.
     */
    public static boolean validateSearch(@Nullable final Context context, @Nullable final SearchFormData formData, boolean isComplexSearch, @Nullable final ComplexSearchFormView view) {
        // A null context aborts without a message, since no toast can be shown.
        if (context == null) {
            return true;
        }
        if (formData == null) {
            com.obnodex.core.ToastUtils.showToast(context, context.getString(R.string.toast_error_unknown));
            return true;
        }

        // The checks run in this order and stop at the first failure, so only one toast appears;
        // these first four also mark the field on the complex view when one is given.
        if (formData.isDestinationMissing(isComplexSearch)) {
            com.obnodex.core.ToastUtils.showToast(context, context.getString(R.string.search_toast_destinations));
            if (view != null) {
                view.showDestinationError(isComplexSearch, formData);
            }
            return true;
        }
        if (formData.areDestinationsEqual(isComplexSearch)) {
            com.obnodex.core.ToastUtils.showToast(context, context.getString(R.string.search_toast_destinations_equality));
            if (view != null) {
                view.showEqualDestinationsError(isComplexSearch, formData);
            }
            return true;
        }
        if (formData.isDepartDateMissing(isComplexSearch)) {
            com.obnodex.core.ToastUtils.showToast(context, context.getString(R.string.search_toast_depart_date));
            if (view != null) {
                view.showDepartDateError(isComplexSearch, formData);
            }
            return true;
        }
        if (formData.isDepartDateWrong(isComplexSearch)) {
            ToastUtils.showToast(context, context.getString(R.string.search_toast_wrong_depart_date));
            if (view != null) {
                view.showWrongDepartDateError(isComplexSearch, formData);
            }
            return true;
        }

        // Return-date checks apply only to a simple search whose itinerary is a round trip, and
        // they show a toast without marking any view.
        if (!isComplexSearch && formData.getItinerary().isRoundTrip()) {
            if (formData.isReturnDateMissing()) {
                com.obnodex.core.ToastUtils.showToast(context, context.getString(R.string.search_toast_return_date));
                return true;
            }
            if (formData.isReturnDateWrong()) {
                com.obnodex.core.ToastUtils.showToast(context, context.getString(R.string.search_toast_wrong_return_date));
                return true;
            }
            if (formData.isReturnBeforeDepart()) {
                com.obnodex.core.ToastUtils.showToast(context, context.getString(R.string.search_toast_return_date_less_than_depart));
                return true;
            }
            if (formData.isRangeOverOneYear()) {
                com.obnodex.core.ToastUtils.showToast(context, context.getString(R.string.search_toast_dates_more_than_1year));
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        // Form data is saved through the host before the pause, pairing with the reload in
        // onResume.
        listener.saveSearchFormData();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window background is set to white each time the fragment starts.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.white)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the reads in onCreateView for the mode and segment to be restored.
        outState.putInt("extra_dialog_segment_showed", dialogSegment);
        outState.putBoolean("extra_is_complex_search_selected", isComplexSearch);
        outState.putBoolean("extra_is_return_search_selected", isReturnSearch);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onFragmentTagResult(String tag) {
        // Only the passengers dialog tag is handled, by reopening that dialog; other tags are
        // ignored.
        switch (tag) {
            case "fragment.PassengersDialogFragment": {
                showPassengersDialog();
                break;
            }
        }
    }

    @Override
    public void onDepartDateClick() {
        Analytics.getInstance().logSelectContentButton("departure_date_button_click");
        // Segment 0 is the departure date in simple mode and the first leg in complex mode.
        openDateSelection(0);
    }

    @Override
    public void onReturnDateClick() {
        Analytics.getInstance().logSelectContentButton("return_date_button_click");
        // In one-way mode the return field switches the form to return search, and this call opens
        // no calendar.
        if (!isReturnSearch) {
            selectReturnMode();
        } else {
            openDateSelection(1);
        }
    }

    private void selectReturnMode() {
        // The flag is set before the simulated click on the round-trip button, so it is already
        // true whatever that click triggers.
        isReturnSearch = true;
        roundTripButton.performClick();
    }

    @Override
    public void onOriginClick() {
        if (getActivity() == null) {
            return;
        }

        Analytics.getInstance().logSelectContentButton("origin_button_click");

        // 302: origin search
        openAirportSearch(302, isComplexSearch, -1);
    }

    @Override
    public void onDestinationClick() {
        if (getActivity() == null) {
            return;
        }

        Analytics.getInstance().logSelectContentButton("destination_button_click");

        // 301: destination search
        openAirportSearch(301, isComplexSearch, -1);
    }

    @Override
    public void onThirdParamChanged(int segmentNumber) {
        Analytics.getInstance().logSelectContentButton("complex_date_button_click");
        // Complex date taps pass their segment index on, so dialogSegment matches the segment
        // written when the result returns.
        openDateSelection(segmentNumber);
    }

    @Override
    public void onFirstParamChanged(int segmentNumber) {
        if (getActivity() == null) {
            return;
        }

        Analytics.getInstance().logSelectContentButton("complex_origin_button_click");

        // Same airport request as the simple form, but with the segment index instead of -1.
        openAirportSearch(302, isComplexSearch, segmentNumber);
    }

    @Override
    public void onSecondParamChanged(int segmentNumber) {
        if (getActivity() == null) {
            return;
        }

        Analytics.getInstance().logSelectContentButton("complex_destination_button_click");

        openAirportSearch(301, isComplexSearch, segmentNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CALENDAR) {
            // A cancelled result or one without data leaves formData and the views unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The branch follows the current mode flags, which select the extras read here: a
                // single date, or a range start and end.
                if (isComplexSearch) {
                    if (data.hasExtra("extra_calendar_selected_date")) {
                        final Date date = (Date) data.getSerializableExtra("extra_calendar_selected_date");
                        final Calendar calendarResultDate = DateUtils.toCalendar(date);
                        formData.getSegments().get(dialogSegment).setDate(calendarResultDate);
                        formData.updateSegments(true);
                    }
                } else if (!isReturnSearch) {
                    if (data.hasExtra("extra_calendar_selected_date")) {
                        final Date date = (Date) data.getSerializableExtra("extra_calendar_selected_date");
                        final Calendar calendarResultDate = DateUtils.toCalendar(date);
                        formData.getItinerary().setDepartDate(calendarResultDate);
                        formData.getItinerary().syncReturnDate();
                    }
                } else {
                    // Both ends of the range are required; if either extra is missing, neither
                    // date changes.
                    if (data.hasExtra("extra_calendar_selected_range_start") &&
                            data.hasExtra("extra_calendar_selected_range_end")) {
                        final Date resultRangeStart = (Date) data.getSerializableExtra("extra_calendar_selected_range_start");
                        final Date resultRangeEnd = (Date) data.getSerializableExtra("extra_calendar_selected_range_end");
                        final Calendar calendarResultRangeStart = DateUtils.toCalendar(resultRangeStart);
                        final Calendar calendarResultRangeEnd = DateUtils.toCalendar(resultRangeEnd);
                        formData.getItinerary().setDepartDate(calendarResultRangeStart);
                        formData.getItinerary().setReturnDate(calendarResultRangeEnd);
                    }
                }

                // Views are re-bound from formData after any OK result, even when none of the
                // expected extras was found.
                refreshFormData();
            }
        } else if (requestCode == REQUEST_AIRPORT_SEARCH) {
            // The picked place is handed to the parent fragment, so nothing is stored unless the
            // parent is an CyvatixFragment. The extras fall back to 302, segment -1 and simple
            // search when absent.
            if (resultCode == Activity.RESULT_OK && getParentFragment() instanceof CyvatixFragment) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    final PlaceData placeData = data.getParcelableExtra("extra_places_content");
                    final int searchType = extras.getInt("extra_search_type", 302);
                    final int segment = extras.getInt("extra_segment_number", -1);
                    final boolean isComplexSearch = extras.getBoolean("extra_is_complex_search", false);

                    ((CyvatixFragment) getParentFragment()).onPlaceSelected(placeData, searchType, segment, isComplexSearch);

                    refreshFormData();
                }
            }
        } else if (requestCode == 20003
                && resultCode == 30002) {
            // The search was edited on the progressive results screen: pass the manager's form data
            // on to the parent fragment.
            SearchFormData editedFormData = FlightSearchManager.INSTANCE.getSearchFormData();
            // The parent fragment is updated only when there is edited data and the parent is an
            // CyvatixFragment. The local state is still re-synced either way.
            if (editedFormData != null && getParentFragment() instanceof CyvatixFragment) {
                ((CyvatixFragment) getParentFragment()).setSearchFormData(editedFormData);
            }
            // Sync the local search mode and mode view with the edited form data, then reload the form.
            restoreFormState(editedFormData);
            setupFormData();
        }
    }

    /**
     * Mirrors the search mode of {@link FlightSearchManager#getSearchFormData()} into the
     * fragment's local flags and the mode view. No-op if the snapshot is null. Does not reload the
     * values into the form views; {@link #setupFormData()} does that.
     */
    private void restoreFormState(final SearchFormData snapshot) {
        if (snapshot == null || searchModeView == null) return;
        isReturnSearch = snapshot.getItinerary().isRoundTrip();
        isComplexSearch = snapshot.isComplexSearch();
        // Uses the codes that onModeChanged reads: 3 for complex, 2 for return and 1 for one-way.
        if (snapshot.isComplexSearch()) {
            searchModeView.setMode(3);
        } else if (snapshot.getItinerary().isRoundTrip()) {
            searchModeView.setMode(2);
        } else {
            searchModeView.setMode(1);
        }
    }

    private void refreshFormData() {
        // Only the two form views are re-bound; the passengers and trip-class buttons keep their
        // current text.
        simpleSearchView.setUpData(formData);
        complexSearchView.setupData(formData);
    }

    private void openAirportSearch(int searchType, boolean isComplexSearch, int segment) {
        // All airport picks share REQUEST_AIRPORT_SEARCH; the type, segment and mode go into the
        // intent, and onActivityResult reads matching keys back from the result.
        if (getActivity() != null) {
            startActivityForResult(AirportSearchActivity.Companion.createIntent(getActivity(), searchType, segment, isComplexSearch), REQUEST_AIRPORT_SEARCH);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the action bar again on stop; only onDestroy shows it.
        updateActivityUi(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateActivityUi(true);
    }

    public void updateActivityUi(boolean visible) {
        // Does nothing when the host is not a BaseActivity, including when the fragment is
        // detached and getActivity() returns null.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setActionBarVisible(visible);
        }
    }

}
