/*
 * Shows the live status screen for one flight: times, terminals, gates and a route map with a
 * moving plane icon. onCreate binds every view first, then creates the FlightDetailViewModel from
 * the launching intent, then requests the map. The view model is the only source of data: each
 * LiveData it exposes has one observer here that copies values into the views. Flight times need
 * the airport time zones inside AirlineDetails, so the time panels are filled only when a
 * FlightStatus arrives after AirlineDetails is already held. The map observers are attached only
 * in onMapReady, so route and plane drawing never runs against a null map.
 */
package com.obnodex.android.trackflight.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.res.ToolbarBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obnodex.android.BaseActivity;
import com.obnodex.android.R;
import com.obnodex.android.trackflight.model.pojo.AirlineDetails;
import com.obnodex.android.trackflight.model.pojo.FlightStatus;
import com.obnodex.android.trackflight.model.pojo.MapData;
import com.obnodex.android.trackflight.model.pojo.Marker;
import com.obnodex.android.trackflight.model.pojo.Status;
import com.obnodex.android.trackflight.viewmodel.FlightDetailViewModel;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.android.utils.Utils;
import com.obnodex.core.Analytics;
import com.obnodex.core.ToastUtils;

/**
 * The activity is its own pull-to-refresh listener and its own map callback; both route back into
 * the shared flightViewModel.
 */
public class AirlineDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {

    /**
     * Set in observeViewModel during onCreate and read by every observer, the map callback,
     * onRefresh and onResume.
     */
    private FlightDetailViewModel flightViewModel;

    private TextView toolbarTitle;
    private TextView toolbarSubtitle;

    /**
     * The whole status strip, whose background takes the colour emitted by getStatusColor.
     */
    private View airlineStatus;
    private TextView flightName;
    private TextView flightDeparture;

    /**
     * The departure summary shows the current time large, with the superseded published time
     * struck through beside it when they differ.
     */
    private TextView departureOlderTime;
    private TextView departureTime;
    private TextView departureLabel;
    private TextView departureFs;
    private TextView departureLocation;
    private TextView departureTerminalName;
    private TextView departureTerminal;
    private TextView departureGateName;
    private TextView departureGate;
    private TextView departureBaggageName;
    private TextView departureBaggage;

    /**
     * Arrival counterparts of the summary views above, filled by bindArrivalDetails.
     */
    private TextView arrivalOlderTime;
    private TextView arrivalTime;
    private TextView arrivalLabel;
    private TextView arrivalFs;
    private TextView arrivalLocation;
    private TextView arrivalTerminalName;
    private TextView arrivalTerminal;
    private TextView arrivalGateName;
    private TextView arrivalGate;
    private TextView arrivalBaggageName;
    private TextView arrivalBaggage;

    /**
     * Views of the expanded departure card: a gate-time panel and a runway-time panel, each with
     * three label/value rows.
     */
    private TextView departureFlightFs;
    private TextView departureAirportName;
    private TextView departureGateHeading;
    private TextView departureScheduledLabel;
    private TextView departureScheduledTime;
    private TextView departureEstimatedLabel;
    private TextView departureEstimatedTime;
    private TextView departureStatusLabel;
    private TextView departureStatusValue;
    private TextView departureRunwayHeading;
    private TextView departureRunwayScheduledLabel;
    private TextView departureRunwayScheduledValue;
    private TextView departureRunwayEstimatedLabel;
    private TextView departureRunwayEstimatedValue;
    private TextView departureRunwayStatusLabel;
    private TextView departureRunwayStatus;

    /**
     * Views of the expanded arrival card, with the same panel layout as the departure card.
     */
    private TextView arrivalFlightFs;
    private TextView arrivalAirportName;
    private TextView arrivalGateHeading;
    private TextView arrivalScheduledLabel;
    private TextView arrivalScheduledTime;
    private TextView arrivalEstimatedLabel;
    private TextView arrivalEstimatedTime;
    private TextView arrivalStatusLabel;
    private TextView arrivalStatusValue;
    private TextView arrivalRunwayHeading;
    private TextView arrivalRunwayScheduledLabel;
    private TextView arrivalRunwayScheduledValue;
    private TextView arrivalRunwayEstimatedLabel;
    private TextView arrivalRunwayEstimatedValue;
    private TextView arrivalRunwayStatusLabel;
    private TextView arrivalRunwayStatus;

    private TextView flightDuration;
    private SwipeRefreshLayout swipeRefresh;
    private TextView updatedTimeText;
    /**
     * Receives the Double from getProgress; each update null-checks it before use.
     */
    private DividerView flightProgress;

    /**
     * Null until onMapReady runs; updatePlaneMarker and drawRoute check it, but redrawMap and
     * moveCameraToBounds use it directly.
     */
    private GoogleMap map;
    /**
     * The single plane icon on the map. It is kept so later updates move it instead of adding
     * another, and it is nulled whenever the map is cleared.
     */
    private com.google.android.gms.maps.model.Marker planeMarker;

    /**
     * Order matters: views must exist before any observer writes to them, and flightViewModel must
     * be assigned before onMapReady reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airline_details);

        bindViews();

        observeViewModel();

        loadMap();
    }

    /**
     * readIntent runs before any observer is attached, so the view model already knows which
     * flight to load when data starts flowing to this screen.
     */
    private void observeViewModel() {
        flightViewModel = ViewModelProviders.of(this).get(FlightDetailViewModel.class);
        flightViewModel.readIntent(getIntent());

        // Eight observers, one per LiveData, all scoped to this activity's lifecycle so they stop
        // delivering once it is destroyed.
        flightViewModel.getFlightStatus().observe(this, this::bindFlightStatus);
        flightViewModel.getStatusText().observe(this, this::showFlightDeparture);
        flightViewModel.getStatusColor().observe(this, this::setStatusColor);
        flightViewModel.getAirlineDetails().observe(this, this::bindAirlineDetails);
        flightViewModel.getIsLoading().observe(this, this::setRefreshing);
        flightViewModel.getErrorMessage().observe(this, this::showError);
        flightViewModel.getUpdatedText().observe(this, this::setUpdatedTime);
        flightViewModel.getProgress().observe(this, this::setProgress);
    }

    /**
     * Null emissions are ignored, so the screen keeps whatever was shown last.
     */
    private void bindFlightStatus(FlightStatus flightStatus) {
        if (flightStatus != null) {
            toolbarTitle.setText(flightStatus.getFromTo());
            // Runs before the status panels are bound, so whatever it updates in the view model is
            // in place when bindDepartureStatus and bindArrivalStatus read getDepartureStatus and
            // getArrivalStatus.
            flightViewModel.updateStatus(flightStatus);

            // Time zones come from the airline details held at this moment. If those details
            // arrive later, bindAirlineDetails fills in names only, and the time panels stay empty
            // until the next flight status emission.
            AirlineDetails airlineDetail = flightViewModel.getAirlineDetails().getValue();
            if (airlineDetail != null) {
                // An empty or missing zone for an airport skips both departure panels, so they
                // keep their previous contents rather than show times in the wrong zone.
                final String departureTimeZone = airlineDetail.getAirportTimeZoneFor(flightStatus.getDepartureAirportFsCode());
                if (!TextUtils.isEmpty(departureTimeZone)) {
                    bindDepartureDetails(flightStatus, departureTimeZone);
                    bindDepartureStatus(flightStatus, departureTimeZone);
                }

                final String arrivalTimeZone = airlineDetail.getAirportTimeZoneFor(flightStatus.getArrivalAirportFsCode());
                if (!TextUtils.isEmpty(arrivalTimeZone)) {
                    bindArrivalDetails(flightStatus, arrivalTimeZone);
                    bindArrivalStatus(flightStatus, arrivalTimeZone);
                }
            }

            // The duration does not depend on a time zone, so it is set even when airline details
            // are absent.
            bindDuration(flightStatus);
        }
    }

    private void showFlightDeparture(String statusText) {
        flightDeparture.setText(statusText);
    }

    private void setStatusColor(Integer statusColor) {
        if (statusColor != null) {
            airlineStatus.setBackgroundColor(statusColor);
        }
    }

    /**
     * Fills the toolbar date and the place names. Names need both the airline details and the
     * current flight status, because the lookups are keyed by the flight's airport codes.
     */
    private void bindAirlineDetails(AirlineDetails airlineDetails) {
        if (airlineDetails != null) {
            // Reformats the request date from the "yyyy-MM-dd" pattern into full weekday name,
            // two-digit day and short month name, using the "EEEE dd MMM" pattern.
            toolbarSubtitle.setText(DateUtils.formatDate(airlineDetails.getRequest().getDate().getInterpreted(), "yyyy-MM-dd", "EEEE dd MMM"));

            // The toolbar date can show without a flight status; the flight name and airport and
            // city names need one.
            FlightStatus flightStatus = flightViewModel.getFlightStatus().getValue();
            if (flightStatus != null) {
                flightName.setText(airlineDetails.getAppendix().getFlightName(flightStatus));
                departureLocation.setText(airlineDetails.getAppendix().getCityName(flightStatus.getDepartureAirportFsCode()));
                arrivalLocation.setText(airlineDetails.getAppendix().getCityName(flightStatus.getArrivalAirportFsCode()));
                departureAirportName.setText(airlineDetails.getAppendix().getAirportName(flightStatus.getDepartureAirportFsCode()));
                arrivalAirportName.setText(airlineDetails.getAppendix().getAirportName(flightStatus.getArrivalAirportFsCode()));
            }
        }
    }

    /**
     * Drives the pull-to-refresh spinner, so the spinner started by a user swipe stops when the
     * view model reports loading finished.
     */
    private void setRefreshing(Boolean isLoading) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(isLoading);
        }
    }

    private void showError(String errorMsg) {
        ToastUtils.show(this, errorMsg);
    }

    private void setUpdatedTime(String value) {
        updatedTimeText.setText(value);
    }

    private void setProgress(Double progress) {
        if (flightProgress != null) {
            flightProgress.setProgress(progress);
        }
    }

    private void bindDuration(FlightStatus flightStatus) {
        flightDuration.setText(flightStatus.getFlightDurations().getTotalDuration());
    }


    /**
     * Fills the expanded arrival card. The gate panel gets the scheduled time, an optional
     * estimate and the gate status; the runway panel gets the scheduled time and runway status,
     * with its estimate row always hidden.
     */
    private void bindArrivalStatus(FlightStatus flightStatus, String timeZone) {
        arrivalFlightFs.setText(getString(R.string.arrival) + ' ' + flightStatus.getArrivalAirportFsCode());
        arrivalGateHeading.setText(R.string.gate_time);

        arrivalScheduledLabel.setText(R.string.scheduled);
        if (flightStatus.getOperationalTimes().getScheduledGateArrival() != null) {
            // Parses the UTC timestamp and prints hour and minute in the arrival airport's zone.
            // For example, 14:05Z in a zone two hours ahead prints "16:05", and 03:07Z in a zone
            // at UTC prints "3:07" because H has no leading zero.
            arrivalScheduledTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getOperationalTimes().getScheduledGateArrival().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
        } else {
            arrivalScheduledTime.setText(R.string.unavailable);

            // The silver colour is applied only in this branch; the branch above leaves the
            // existing text colour unchanged.
            arrivalScheduledTime.setTextColor(ContextCompat.getColor(this, R.color.color_track_flight_silver));
        }

        // The estimate row appears only when an estimated gate arrival exists and is not equal to
        // the flight's arrival date. Otherwise both of its views are set to GONE, so the row takes
        // no space.
        if (flightStatus.getOperationalTimes().getEstimatedGateArrival() != null &&
                !flightStatus.getOperationalTimes().getEstimatedGateArrival().equals(flightStatus.getArrivalDate())) {
            arrivalEstimatedLabel.setText(R.string.estimated);
            arrivalEstimatedLabel.setVisibility(View.VISIBLE);
            arrivalEstimatedTime.setVisibility(View.VISIBLE);
            arrivalEstimatedTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getOperationalTimes().getEstimatedGateArrival().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
        } else {
            arrivalEstimatedLabel.setVisibility(View.GONE);
            arrivalEstimatedTime.setVisibility(View.GONE);
        }

        arrivalStatusLabel.setText(R.string.status);
        // Reads the gate status kept in the view model rather than computing it from the
        // FlightStatus passed in here.
        Status arrivalGateStatus = flightViewModel.getArrivalStatus();
        arrivalStatusValue.setText(arrivalGateStatus.getStatus());
        arrivalStatusValue.setTextColor(arrivalGateStatus.getColor());


        arrivalRunwayHeading.setText(R.string.runway_time);

        arrivalRunwayScheduledLabel.setText(R.string.scheduled);
        // The view model returns text and colour together in a Status, which lets one call decide
        // both the wording and how it is highlighted.
        Status arrivalScheduledStatus = flightViewModel.formatArrivalTime(flightStatus, timeZone);
        arrivalRunwayScheduledValue.setText(arrivalScheduledStatus.getStatus());
        arrivalRunwayScheduledValue.setTextColor(arrivalScheduledStatus.getColor());

        arrivalRunwayStatusLabel.setText(R.string.status);
        Status arrivalStatus = flightViewModel.getArrivalRunwayStatus(flightStatus);
        arrivalRunwayStatus.setText(arrivalStatus.getStatus());
        arrivalRunwayStatus.setTextColor(arrivalStatus.getColor());

        // The runway panel never shows an estimate row; its label and value are hidden on every
        // bind.
        arrivalRunwayEstimatedLabel.setVisibility(View.GONE);
        arrivalRunwayEstimatedValue.setVisibility(View.GONE);
    }

    /**
     * Departure mirror of bindArrivalStatus, using the departure gate times, getDepartureStatus,
     * formatDepartureTime and getDepartureRunwayStatus.
     */
    private void bindDepartureStatus(FlightStatus flightStatus, String timeZone) {
        departureFlightFs.setText(getString(R.string.departure) + ' ' + flightStatus.getDepartureAirportFsCode());
        departureGateHeading.setText(R.string.gate_time);

        departureScheduledLabel.setText(R.string.scheduled);
        if (flightStatus.getOperationalTimes().getScheduledGateDeparture() != null) {
            departureScheduledTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getOperationalTimes().getScheduledGateDeparture().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
        } else {
            departureScheduledTime.setText(R.string.unavailable);

            departureScheduledTime.setTextColor(ContextCompat.getColor(this, R.color.color_track_flight_silver));
        }

        // The estimate row appears only when an estimated gate departure exists and differs, by
        // equals, from the flight's departure date.
        if (flightStatus.getOperationalTimes().getEstimatedGateDeparture() != null &&
                !flightStatus.getOperationalTimes().getEstimatedGateDeparture().equals(flightStatus.getDepartureDate())) {
            departureEstimatedLabel.setText(R.string.estimated);
            departureEstimatedLabel.setVisibility(View.VISIBLE);
            departureEstimatedTime.setVisibility(View.VISIBLE);
            departureEstimatedTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getOperationalTimes().getEstimatedGateDeparture().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
        } else {
            departureEstimatedLabel.setVisibility(View.GONE);
            departureEstimatedTime.setVisibility(View.GONE);
        }

        departureStatusLabel.setText(R.string.status);
        Status departureGateStatus = flightViewModel.getDepartureStatus();
        departureStatusValue.setText(departureGateStatus.getStatus());
        departureStatusValue.setTextColor(departureGateStatus.getColor());

        departureRunwayHeading.setText(R.string.runway_time);

        departureRunwayScheduledLabel.setText(R.string.scheduled);
        Status departureScheduledStatus = flightViewModel.formatDepartureTime(flightStatus, timeZone);
        departureRunwayScheduledValue.setText(departureScheduledStatus.getStatus());
        departureRunwayScheduledValue.setTextColor(departureScheduledStatus.getColor());

        departureRunwayStatusLabel.setText(R.string.status);
        Status departureStatus = flightViewModel.getDepartureRunwayStatus(flightStatus);
        departureRunwayStatus.setText(departureStatus.getStatus());
        departureRunwayStatus.setTextColor(departureStatus.getColor());

        departureRunwayEstimatedLabel.setVisibility(View.GONE);
        departureRunwayEstimatedValue.setVisibility(View.GONE);

    }

    /**
     * Fills the arrival summary and the terminal, gate and baggage boxes. When a differing
     * estimate exists it becomes the main time, and the published arrival is shown struck through.
     */
    private void bindArrivalDetails(FlightStatus flightStatus, String timeZone) {
        arrivalLabel.setText(R.string.arrival);

        if (flightStatus.getOperationalTimes().getEstimatedGateArrival() != null &&
                !flightStatus.getOperationalTimes().getEstimatedGateArrival().equals(flightStatus.getArrivalDate())) {
            arrivalTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getOperationalTimes().getEstimatedGateArrival().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
            // The published arrival is shown only in the estimate branch, and only as the
            // struck-through "older" time.
            arrivalOlderTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getOperationalTimes().getPublishedArrival().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
            // The strike-through flag is ORed into the existing paint flags, so other flags on the
            // view are kept. It is not removed in the else branch, where the view is hidden
            // instead.
            arrivalOlderTime.setPaintFlags(arrivalOlderTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            arrivalOlderTime.setVisibility(View.VISIBLE);
        } else {
            // Without a differing estimate, the main time comes from getArrivalDate, the same
            // value the estimate is compared against above.
            arrivalTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getArrivalDate().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
            arrivalOlderTime.setVisibility(View.GONE);
        }

        arrivalFs.setText(flightStatus.getArrivalAirportFsCode());

        arrivalTerminalName.setText(R.string.terminal);

        arrivalGateName.setText(R.string.gate);

        arrivalBaggageName.setText(R.string.baggage);

        // When airport resources are null, the three value views keep their earlier text; when
        // they are present, each empty or null value becomes "--".
        if (flightStatus.getAirportResources() != null) {

            if (!TextUtils.isEmpty(flightStatus.getAirportResources().getArrivalTerminal())) {
                arrivalTerminal.setText(flightStatus.getAirportResources().getArrivalTerminal());
            } else {
                arrivalTerminal.setText("--");
            }

            if (!TextUtils.isEmpty(flightStatus.getAirportResources().getArrivalGate())) {
                arrivalGate.setText(flightStatus.getAirportResources().getArrivalGate());
            } else {
                arrivalGate.setText("--");
            }

            if (!TextUtils.isEmpty(flightStatus.getAirportResources().getBaggage())) {
                arrivalBaggage.setText(flightStatus.getAirportResources().getBaggage());
            } else {
                arrivalBaggage.setText("--");
            }
        }
    }

    /**
     * Departure mirror of bindArrivalDetails, with one difference: departure has no baggage entry,
     * so that box is hidden.
     */
    private void bindDepartureDetails(FlightStatus flightStatus, String timeZone) {
        departureLabel.setText(getString(R.string.depart));

        if (flightStatus.getOperationalTimes().getEstimatedGateDeparture() != null &&
                !flightStatus.getOperationalTimes().getEstimatedGateDeparture().equals(flightStatus.getDepartureDate())) {
            departureTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getOperationalTimes().getEstimatedGateDeparture().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
            departureOlderTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getOperationalTimes().getPublishedDeparture().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));
            departureOlderTime.setPaintFlags(departureOlderTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            departureOlderTime.setVisibility(View.VISIBLE);
        } else {
            departureTime.setText(DateUtils.formatDateInTimeZone(flightStatus.getDepartureDate().getDateUtc(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timeZone));

            departureOlderTime.setVisibility(View.GONE);
        }

        departureFs.setText(flightStatus.getDepartureAirportFsCode());

        departureTerminalName.setText(R.string.terminal);

        departureGateName.setText(R.string.gate);

        // INVISIBLE rather than GONE keeps the empty baggage box's space, so the departure info
        // row stays laid out like the arrival row.
        departureBaggageName.setVisibility(View.INVISIBLE);

        departureBaggage.setVisibility(View.INVISIBLE);

        if (flightStatus.getAirportResources() != null) {
            if (!TextUtils.isEmpty(flightStatus.getAirportResources().getDepartureTerminal())) {
                departureTerminal.setText(flightStatus.getAirportResources().getDepartureTerminal());
            } else {
                departureTerminal.setText("--");
            }

            if (!TextUtils.isEmpty(flightStatus.getAirportResources().getDepartureGate())) {
                departureGate.setText(flightStatus.getAirportResources().getDepartureGate());
            } else {
                departureGate.setText("--");
            }
        }
    }


    /**
     * Throws if R.id.map is not a SupportMapFragment in the layout. getMapAsync later calls
     * onMapReady on the main thread.
     */
    private void loadMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Stores the map, routes taps to a full redraw, and only then subscribes to map data and
     * marker updates, so drawRoute and updatePlaneMarker see a non-null map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Hides the map's built-in toolbar, which otherwise appears when a marker is tapped.
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setOnMapClickListener(this::onMapClick);

        flightViewModel.getMapData().observe(this, this::onMapDataChanged);
        flightViewModel.getMarker().observe(this, this::onMarkerChanged);

        // Asks the view model to emit map data now that the observers above can draw it.
        flightViewModel.updateMapData();
    }

    /**
     * Any tap on the map clears it and draws it again; the tapped position is not used.
     */
    private void onMapClick(LatLng latLng) {
        redrawMap();
    }

    private void onMapDataChanged(MapData mapData) {
        drawRoute(mapData);
    }

    private void onMarkerChanged(Marker m) {
        updatePlaneMarker(m);
    }

    /**
     * Creates the plane marker on the first non-null update, then only moves and rotates it. A
     * null update removes it, so the next non-null one creates a fresh marker.
     */
    private void updatePlaneMarker(Marker p) {
        if (map != null) {
            if (p != null) {
                if (planeMarker == null) {
                    // The marker is flat, so its rotation follows the map's bearing and stays
                    // aligned with the ground as the map turns.
                    planeMarker = map.addMarker(new MarkerOptions()
                            .icon(Utils.getVectorMarkerIcon(this, R.drawable.flight_icon))
                            .position(p.getPosition())
                            .rotation(p.getBearing())
                            .flat(true));
                    // Anchoring at the icon's centre keeps the plane centred on its position as it
                    // rotates, and z-index 1 draws it above the route markers, which keep the
                    // default z-index.
                    planeMarker.setAnchor(0.5f, 0.5f);
                    planeMarker.setZIndex(1.0f);
                } else {
                    planeMarker.setRotation(p.getBearing());
                    planeMarker.setPosition(p.getPosition());
                }
            } else {
                if (planeMarker != null) {
                    planeMarker.remove();
                    planeMarker = null;
                }
            }
        }
    }

    /**
     * Draws the great-circle-free straight route as a 12 px coloured line under a 10 px white
     * line, which leaves a 1 px coloured edge on each side. Each call adds new shapes without
     * removing old ones, so redrawMap clears the map first.
     */
    private void drawRoute(MapData mapData) {
        if (mapData != null && map != null) {

            map.addPolyline(new PolylineOptions()
                    .add(mapData.getSourcePosition(), mapData.getDestinationPosition())
                    .width(12f)
                    .color(ContextCompat.getColor(this, R.color.polyLine_10)));

            map.addPolyline(new PolylineOptions()
                    .add(mapData.getSourcePosition(), mapData.getDestinationPosition())
                    .width(10f)
                    .color(Color.WHITE));

            // The source and destination markers use the same drawable and are centred on their
            // points.
            map.addMarker(new MarkerOptions()
                    .icon(Utils.getVectorMarkerIcon(this, R.drawable.from))
                    .position(mapData.getSourcePosition())
                    .flat(true)).setAnchor(0.5f, 0.5f);

            map.addMarker(new MarkerOptions()
                    .icon(Utils.getVectorMarkerIcon(this, R.drawable.from))
                    .position(mapData.getDestinationPosition())
                    .flat(true)).setAnchor(0.5f, 0.5f);

            // A null MapData or a null map skips both drawing and camera movement.
            final LatLng source = mapData.getSourcePosition();
            final LatLng destination = mapData.getDestinationPosition();
            scheduleFitBounds(source, destination);
        }
    }

    /**
     * Defers the camera fit by 600 ms on a Handler tied to the calling thread's looper, the main
     * thread here, giving the map view time to be laid out before bounds are fitted.
     */
    private void scheduleFitBounds(final LatLng source, final LatLng destination) {
        new Handler().postDelayed(() -> moveCameraToBounds(source, destination), 600);
    }

    /**
     * newLatLngBounds with padding throws if the map view has not been measured yet. The catch
     * logs that failure and the camera stays where it was. If source equals destination, the
     * bounds collapse to a single point.
     */
    private void moveCameraToBounds(LatLng source, LatLng destination) {
        try {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(source);
            boundsBuilder.include(destination);
            LatLngBounds bounds = boundsBuilder.build();

            // The padding comes from R.dimen.map_padding, converted to whole pixels by
            // getDimensionPixelOffset.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                    getResources().getDimensionPixelOffset(R.dimen.map_padding)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view and wires the toolbar and refresh listener; it must run after
     * setContentView and before any observer can write to these fields.
     */
    private void bindViews() {
        initToolbar();

        findStatusViews();

        findDepartureInfoViews();

        findArrivalInfoViews();

        findDurationView();

        findDepartureViews();

        findArrivalViews();

        initSwipeRefresh();

        findUpdatedTimeView();

        findFlightProgress();
    }

    /**
     * Clearing the map removes every marker and polyline, including the plane. planeMarker is
     * nulled so the next marker update adds a new icon instead of moving a removed one, and
     * updateMapData re-emits data for drawRoute.
     */
    private void redrawMap() {
        map.clear();

        planeMarker = null;

        flightViewModel.updateMapData();
    }

    private void findFlightProgress() {
        flightProgress = (DividerView) findViewById(R.id.flight_progress);
    }

    private void findUpdatedTimeView() {
        updatedTimeText = (TextView) findViewById(R.id.tv_updated_time);
    }

    private void initSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_main);
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * The arrival card uses the same child ids as the departure card, so lookups are scoped to
     * each card's root view. Here the fields named for gate are taken from the rl_runway_time
     * container and the runway fields from rl_gate_time, the reverse of findDepartureViews.
     */
    private void findArrivalViews() {
        View arrivalLayoutExpanded = findViewById(R.id.cv_arrival_expanded);
        {
            arrivalFlightFs = (TextView) arrivalLayoutExpanded.findViewById(R.id.tv_fs);
            arrivalAirportName = (TextView) arrivalLayoutExpanded.findViewById(R.id.tv_airport_name);

            View arrivalGatePanel = arrivalLayoutExpanded.findViewById(R.id.rl_runway_time);
            {
                arrivalGateHeading = (TextView) arrivalGatePanel.findViewById(R.id.tv_heading);

                arrivalScheduledLabel = (TextView) arrivalGatePanel.findViewById(R.id.tv_key1);
                arrivalScheduledTime = (TextView) arrivalGatePanel.findViewById(R.id.tv_key1_value);

                arrivalEstimatedLabel = (TextView) arrivalGatePanel.findViewById(R.id.tv_key2);
                arrivalEstimatedTime = (TextView) arrivalGatePanel.findViewById(R.id.tv_key2_value);

                arrivalStatusLabel = (TextView) arrivalGatePanel.findViewById(R.id.tv_key3);
                arrivalStatusValue = (TextView) arrivalGatePanel.findViewById(R.id.tv_key3_value);
            }

            View arrivalRunwayPanel = arrivalLayoutExpanded.findViewById(R.id.rl_gate_time);
            {
                arrivalRunwayHeading = (TextView) arrivalRunwayPanel.findViewById(R.id.tv_heading);

                arrivalRunwayScheduledLabel = (TextView) arrivalRunwayPanel.findViewById(R.id.tv_key1);
                arrivalRunwayScheduledValue = (TextView) arrivalRunwayPanel.findViewById(R.id.tv_key1_value);

                arrivalRunwayEstimatedLabel = (TextView) arrivalRunwayPanel.findViewById(R.id.tv_key2);
                arrivalRunwayEstimatedValue = (TextView) arrivalRunwayPanel.findViewById(R.id.tv_key2_value);

                arrivalRunwayStatusLabel = (TextView) arrivalRunwayPanel.findViewById(R.id.tv_key3);
                arrivalRunwayStatus = (TextView) arrivalRunwayPanel.findViewById(R.id.tv_key3_value);
            }
        }
    }

    /**
     * Each panel contains the same heading, key and value ids, so every lookup goes through its
     * panel view to pick the right instance.
     */
    private void findDepartureViews() {
        View departureLayoutExpanded = findViewById(R.id.cv_departure_expanded);

        departureFlightFs = (TextView) departureLayoutExpanded.findViewById(R.id.tv_fs);
        departureAirportName = (TextView) departureLayoutExpanded.findViewById(R.id.tv_airport_name);

        View departureGatePanel = departureLayoutExpanded.findViewById(R.id.rl_gate_time);
        {
            departureGateHeading = (TextView) departureGatePanel.findViewById(R.id.tv_heading);

            departureScheduledLabel = (TextView) departureGatePanel.findViewById(R.id.tv_key1);
            departureScheduledTime = (TextView) departureGatePanel.findViewById(R.id.tv_key1_value);

            departureEstimatedLabel = (TextView) departureGatePanel.findViewById(R.id.tv_key2);
            departureEstimatedTime = (TextView) departureGatePanel.findViewById(R.id.tv_key2_value);

            departureStatusLabel = (TextView) departureGatePanel.findViewById(R.id.tv_key3);
            departureStatusValue = (TextView) departureGatePanel.findViewById(R.id.tv_key3_value);
        }

        View departureRunwayPanel = departureLayoutExpanded.findViewById(R.id.rl_runway_time);
        {
            departureRunwayHeading = (TextView) departureRunwayPanel.findViewById(R.id.tv_heading);

            departureRunwayScheduledLabel = (TextView) departureRunwayPanel.findViewById(R.id.tv_key1);
            departureRunwayScheduledValue = (TextView) departureRunwayPanel.findViewById(R.id.tv_key1_value);

            departureRunwayEstimatedLabel = (TextView) departureRunwayPanel.findViewById(R.id.tv_key2);
            departureRunwayEstimatedValue = (TextView) departureRunwayPanel.findViewById(R.id.tv_key2_value);

            departureRunwayStatusLabel = (TextView) departureRunwayPanel.findViewById(R.id.tv_key3);
            departureRunwayStatus = (TextView) departureRunwayPanel.findViewById(R.id.tv_key3_value);
        }
    }

    private void findDurationView() {
        flightDuration = (TextView) findViewById(R.id.tv_duration);
    }

    /**
     * Terminal, gate and baggage boxes share the tv_name and tv_value ids, so each is looked up
     * inside its own container.
     */
    private void findArrivalInfoViews() {
        View arrivalLayout = findViewById(R.id.rl_arrival_time);
        {
            arrivalOlderTime = (TextView) arrivalLayout.findViewById(R.id.tv_older_time);
            arrivalTime = (TextView) arrivalLayout.findViewById(R.id.tv_time);
            arrivalLabel = (TextView) arrivalLayout.findViewById(R.id.tv_depart_arrival);
        }

        View airlineInfoInclude = findViewById(R.id.rl_arrival_info);
        {
            arrivalFs = (TextView) airlineInfoInclude.findViewById(R.id.tv_airline_fs);
            arrivalLocation = (TextView) airlineInfoInclude.findViewById(R.id.tv_airport_location);

            View terminalInfoInclude = airlineInfoInclude.findViewById(R.id.ll_terminal_info);
            {
                arrivalTerminalName = (TextView) terminalInfoInclude.findViewById(R.id.tv_name);
                arrivalTerminal = (TextView) terminalInfoInclude.findViewById(R.id.tv_value);
            }

            View gateInfoInclude = airlineInfoInclude.findViewById(R.id.ll_gate_info);
            {
                arrivalGateName = (TextView) gateInfoInclude.findViewById(R.id.tv_name);
                arrivalGate = (TextView) gateInfoInclude.findViewById(R.id.tv_value);
            }

            View baggageInfoInclude = airlineInfoInclude.findViewById(R.id.ll_baggage_info);
            {
                arrivalBaggageName = (TextView) baggageInfoInclude.findViewById(R.id.tv_name);
                arrivalBaggage = (TextView) baggageInfoInclude.findViewById(R.id.tv_value);
            }
        }
    }

    private void findDepartureInfoViews() {
        View departureLayout = findViewById(R.id.rl_departure_time);
        {
            departureOlderTime = (TextView) departureLayout.findViewById(R.id.tv_older_time);
            departureTime = (TextView) departureLayout.findViewById(R.id.tv_time);
            departureLabel = (TextView) departureLayout.findViewById(R.id.tv_depart_arrival);
        }

        View airlineInfoInclude = findViewById(R.id.rl_departure_info);
        {
            departureFs = (TextView) airlineInfoInclude.findViewById(R.id.tv_airline_fs);
            departureLocation = (TextView) airlineInfoInclude.findViewById(R.id.tv_airport_location);

            View terminalInfoInclude = airlineInfoInclude.findViewById(R.id.ll_terminal_info);
            {
                departureTerminalName = (TextView) terminalInfoInclude.findViewById(R.id.tv_name);
                departureTerminal = (TextView) terminalInfoInclude.findViewById(R.id.tv_value);
            }

            View gateInfoInclude = airlineInfoInclude.findViewById(R.id.ll_gate_info);
            {
                departureGateName = (TextView) gateInfoInclude.findViewById(R.id.tv_name);
                departureGate = (TextView) gateInfoInclude.findViewById(R.id.tv_value);
            }

            View baggageInfoInclude = airlineInfoInclude.findViewById(R.id.ll_baggage_info);
            {
                departureBaggageName = (TextView) baggageInfoInclude.findViewById(R.id.tv_name);
                departureBaggage = (TextView) baggageInfoInclude.findViewById(R.id.tv_value);
            }
        }
    }

    /**
     * airlineStatus is the container itself, while flightName and flightDeparture are searched
     * from the activity root rather than inside that container.
     */
    private void findStatusViews() {
        View statusView = findViewById(R.id.ll_airline_status);
        {
            airlineStatus = statusView;
            flightName = (TextView) findViewById(R.id.tv_flight_name);
            flightDeparture = (TextView) findViewById(R.id.tv_flight_departure);
        }
    }

    /**
     * ToolbarBuilder is applied only when setSupportActionBar produced an action bar. The title
     * and subtitle are separate TextViews, filled later by bindFlightStatus and
     * bindAirlineDetails.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ToolbarBuilder.Companion.from(this, getSupportActionBar(), toolbar)
                    .showHomeAsUp()
                    .apply();
        }

        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarSubtitle = (TextView) findViewById(R.id.tv_toolbar_subtitle);
    }


    /**
     * The Up arrow behaves like Back. The event still falls through to the superclass, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A swipe asks the view model to fetch again; the spinner is stopped by the getIsLoading
     * observer, not here.
     */
    @Override
    public void onRefresh() {
        flightViewModel.fetchFlightStatus();
    }

    /**
     * Recomputes the updated-time text each time the screen returns to the foreground; the new
     * text arrives through the getUpdatedText observer.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (flightViewModel != null) {
            flightViewModel.refreshUpdatedTime();
        }
    }

    /**
     * Logs the screen event and sets the analytics screen name each time the activity becomes
     * visible, not just on first creation.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Analytics
        Analytics.getInstance().logEvent("show_fst_details");
        Analytics.getInstance().setCurrentScreen(this, "fst_details", getClass().getSimpleName());
    }
}
