/*
 * Backs the flight detail screen by turning one selected flight into observable status text,
 * colour, map marker, progress and "updated" text. readIntent must run first: it takes the airline
 * details and the selected flight from the launching Intent and creates the repository, and until
 * then airlineDetails, the repository, isLoading and errorMessage are null. fetchFlightStatus has
 * the repository write into flightStatus. updateStatus maps a FlightStatus onto the other LiveData
 * and starts a per-second countdown thread and a per-minute refresh thread. Main-thread paths use
 * setValue and worker threads use postValue. updateMapData computes the bearing that markers
 * carry.
 */
package com.obnodex.android.trackflight.viewmodel;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.obnodex.android.R;
import com.obnodex.android.trackflight.event.SingleEventLiveData;
import com.obnodex.android.trackflight.model.FlightStatusRepository;
import com.obnodex.android.trackflight.model.pojo.AirlineDetails;
import com.obnodex.android.trackflight.model.pojo.FlightStatus;
import com.obnodex.android.trackflight.model.pojo.MapData;
import com.obnodex.android.trackflight.model.pojo.Marker;
import com.obnodex.android.trackflight.model.pojo.Status;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.core.AppPreferences;

import java.util.Calendar;
import java.util.Date;

public class FlightDetailViewModel extends AndroidViewModel {
    private MutableLiveData<FlightStatus> flightStatus = new MutableLiveData<>();
    private MutableLiveData<String> statusText = new MutableLiveData<>();
    private MutableLiveData<Integer> statusColor = new MutableLiveData<>();
    private MutableLiveData<Double> progress = new MutableLiveData<>();
    private MutableLiveData<Marker> marker = new MutableLiveData<>();
    private MutableLiveData<MapData> mapData = new MutableLiveData<>();
    /**
     * Created only in readIntent, so its null state marks whether the Intent has been read; once
     * set, a repeat readIntent call keeps the first selection.
     */
    private MutableLiveData<AirlineDetails> airlineDetails;

    private LiveData<Boolean> isLoading;
    private SingleEventLiveData<String> errorMessage;
    private MutableLiveData<String> updatedText = new MutableLiveData<>();

    private FlightStatusRepository repository;
    /**
     * Stays null when the Intent carries no airline details or no flight list.
     */
    private Integer flightId;

    /**
     * Set by updateStatus and read by the countdown threads and by getDepartureStatus and
     * getArrivalStatus, so those return meaningful results only after updateStatus has run.
     */
    private Date departureDate;
    private Date arrivalDate;
    private Date expectedDeparture;
    private Date expectedArrival;
    /**
     * Resolved once from the appendix and then cached; bearing stays 0 until updateMapData runs.
     */
    private LatLng departureLatLng;
    private LatLng arrivalLatLng;
    private float bearing;

    /**
     * At most one of each is meant to run; the loops test these fields, not
     * Thread.currentThread(), to decide when to stop.
     */
    private Thread refreshThread;
    private Thread statusThread;

    public FlightDetailViewModel(Application application) {
        super(application);
    }

    public void readIntent(Intent intent) {
        if (airlineDetails == null) {
            airlineDetails = new MutableLiveData<>();
            airlineDetails.setValue(intent.getParcelableExtra("airline_details"));
            // Defaults to the first flight when the Intent has no position.
            int selectedPosition = intent.getIntExtra("selected_pos", 0);
            if (airlineDetails.getValue() != null && airlineDetails.getValue().getFlightStatuses() != null) {
                flightStatus.setValue(airlineDetails.getValue().getFlightStatuses().get(selectedPosition));
                flightId = flightStatus.getValue().getFlightId();
            }
        }

        if (repository == null) {
            repository = new FlightStatusRepository();
            // The repository's own LiveData objects are handed out as they are, so observers see
            // its loading and error events directly.
            isLoading = repository.getIsLoading();
            errorMessage = repository.getErrorMessage();
        }
    }

    /**
     * Uses postValue so the refresh thread can call it. For example, an update 5 minutes ago gives
     * 300000 ms, which is over 60000, so the duration text fills the "updated ago" string; 60000
     * ms or less shows "just now".
     */
    public void refreshUpdatedTime() {
        Log.d("FLIGHT_TRACK", "refreshUpdatedTime() called");
        long updatedAtMillis = AppPreferences.getAirlineDetailsUpdatedTime();
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        if (currentTimeMillis - updatedAtMillis > 60 * 1000) {
            updatedText.postValue(String.format(getApplication().getString(R.string.updated_ago),
                    DateUtils.getDurationText(new Date(updatedAtMillis), new Date(currentTimeMillis))));
        } else {
            updatedText.postValue(getApplication().getString(R.string.updated_just_now));
        }
    }

    public void fetchFlightStatus() {
        // Needs readIntent first, for repository and flightId.
        repository.loadFlightStatus(getApplication(), flightId, flightStatus);
    }

    /**
     * Calls setValue, so it must run on the main thread. It stops the previous countdown before
     * any dates are replaced, so no old thread reads the new values.
     */
    public void updateStatus(FlightStatus flightStatusIn) {
        stopStatusThread();

        resolveAirportLatLngs(flightStatusIn);
        Date currentDate = new Date(System.currentTimeMillis());
        departureDate = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", flightStatusIn.getDepartureDate().getDateUtc());
        arrivalDate = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", flightStatusIn.getArrivalDate().getDateUtc());
        // Scheduled times stand in as expected times unless both estimated gate times exist. A
        // lone estimate on either side is ignored.
        expectedDeparture = departureDate;
        expectedArrival = arrivalDate;

        if (flightStatusIn.getOperationalTimes().getEstimatedGateDeparture() != null &&
                flightStatusIn.getOperationalTimes().getEstimatedGateArrival() != null) {
            expectedDeparture = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    flightStatusIn.getOperationalTimes().getEstimatedGateDeparture().getDateUtc());
            expectedArrival = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    flightStatusIn.getOperationalTimes().getEstimatedGateArrival().getDateUtc());
        }

        // L: landed; S, A, D, R: not yet landed; C, NO: cancelled
        switch (flightStatusIn.getStatus()) {
            case "S":
            case "A":
            case "D":
            case "R":
                // Live phases apply when the scheduled departure is today or the expected
                // departure has passed; otherwise the flight shows as scheduled. For example, a
                // flight expected 10:00–12:00 checked at 11:00 takes the in-flight branch.
                if (DateUtils.isSameDay(currentDate, departureDate)
                        || currentDate.getTime() > expectedDeparture.getTime()) {
                    if (currentDate.getTime() <= expectedDeparture.getTime()) {
                        // Before expected departure the marker sits at the origin and a thread
                        // counts down to take-off.
                        marker.setValue(new Marker(departureLatLng, bearing));
                        progress.setValue(0.0);
                        Status departureStatus = buildStatus(departureDate, expectedDeparture, flightStatusIn.getStatus());
                        statusColor.setValue(departureStatus.getColor());
                        statusThread = new Thread(() -> startDepartureCountdown(departureStatus));
                        statusThread.start();
                    } else if (currentDate.getTime() > expectedDeparture.getTime() &&
                            currentDate.getTime() <= expectedArrival.getTime()) {
                        // In flight, the marker and progress are set only by the arrival thread,
                        // which interpolates them each second.
                        Status arrivalStatus = buildStatus(arrivalDate, expectedArrival, flightStatusIn.getStatus());
                        statusColor.setValue(arrivalStatus.getColor());
                        statusThread = new Thread(() -> startArrivalCountdown(arrivalStatus));
                        statusThread.start();
                    } else {
                        // Past the expected arrival without an "L" code, the flight is still shown
                        // as arrived at the destination.
                        marker.setValue(new Marker(arrivalLatLng, bearing));
                        progress.setValue(1.0);
                        statusText.postValue(getApplication().getString(R.string.arrived));
                        statusColor.setValue(ContextCompat.getColor(getApplication(),
                                R.color.colorFlightInactive));
                    }
                } else {
                    marker.setValue(new Marker(departureLatLng, bearing));
                    progress.setValue(0.0);
                    statusText.postValue(getApplication().getString(R.string.scheduled));
                    statusColor.setValue(ContextCompat.getColor(getApplication(),
                            R.color.colorFlightInactive));
                }
                break;

            case "L":
                statusText.postValue(getApplication().getString(R.string.arrived));
                statusColor.setValue(ContextCompat.getColor(getApplication(),
                        R.color.colorFlightInactive));
                marker.setValue(new Marker(arrivalLatLng, bearing));
                progress.setValue(1.0);
                break;

            case "C":
            case "NO":
                statusText.postValue(getApplication().getString(R.string.cancelled));
                statusColor.setValue(ContextCompat.getColor(getApplication(), R.color.colorFlightCancelled));
                // A null marker tells observers that nothing is drawn for cancelled flights.
                marker.setValue(null);
                progress.setValue(0.0);
                break;

            default:
                statusText.postValue("--");
                statusColor.setValue(ContextCompat.getColor(getApplication(), R.color.colorFlightInactive));
                marker.setValue(new Marker(departureLatLng, bearing));
                progress.setValue(0.0);
                break;
        }

        // Every update interrupts the old refresh loop and starts a new one, so the "updated" text
        // is recomputed at once.
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        refreshThread = new Thread(this::startRefreshLoop);
        refreshThread.start();
    }

    /**
     * Posts the status prefix and time remaining once a second until interrupted. The loop never
     * moves to the arrival phase by itself; that needs another updateStatus call.
     */
    private void startDepartureCountdown(Status status) {
        try {
            while (statusThread != null && !statusThread.isInterrupted()) {
                statusText.postValue(status.getStatusWithHyphen() + getApplication().getString(R.string.departs_in) + " " +
                        DateUtils.getTimeRemaining(new Date(System.currentTimeMillis()), expectedDeparture));
                Thread.sleep(1000);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void startArrivalCountdown(Status status) {
        try {
            while (statusThread != null && !statusThread.isInterrupted()) {
                Date currentDate = new Date(System.currentTimeMillis());
                // Clamped at 1.0 so the plane never overshoots the destination. For example, with
                // departure 10:00, arrival 12:00 and now 11:30, the fraction is 90/120 = 0.75, and
                // the latitude is three quarters of the way from the origin.
                double lineProgress = Math.min(1.0, progressFraction(expectedDeparture, expectedArrival, currentDate));

                // Interpolate the plane's position on the straight line between the two airports
                double currentLat = departureLatLng.latitude +
                        ((arrivalLatLng.latitude - departureLatLng.latitude) * lineProgress);
                double currentLng = departureLatLng.longitude +
                        ((arrivalLatLng.longitude - departureLatLng.longitude) * lineProgress);

                marker.postValue(new Marker(new LatLng(currentLat, currentLng), bearing));
                progress.postValue(lineProgress);
                // On reaching 1.0 the loop posts "arrived" once and ends, so no negative countdown
                // is shown.
                if (lineProgress >= 1.0) {
                    statusText.postValue(getApplication().getString(R.string.arrived));
                    break;
                }
                statusText.postValue(status.getStatusWithHyphen() + getApplication().getString(R.string.arrives_in) + " " +
                        DateUtils.getTimeRemaining(new Date(System.currentTimeMillis()), expectedArrival));
                Thread.sleep(1000);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Refreshes the text immediately, then every 60 s. An interrupt during the sleep throws and
     * ends the loop.
     */
    private void startRefreshLoop() {
        try {
            while (!refreshThread.isInterrupted()) {
                refreshUpdatedTime();
                Thread.sleep(60000);
            }
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Join waits until the old countdown has exited, so its late posts cannot overwrite the new
     * state. If the caller is interrupted while waiting, the interrupt flag is restored. The field
     * itself is left pointing at the finished thread.
     */
    private void stopStatusThread() {
        if (statusThread != null) {
            statusThread.interrupt();
            try {
                statusThread.join();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Looks up coordinates by airport code in the airline details' appendix, only for a side not
     * yet cached. A later flight with different airports keeps the first coordinates.
     */
    private void resolveAirportLatLngs(FlightStatus flightStatusIn) {
        if (departureLatLng == null) {
            departureLatLng = airlineDetails.getValue().getAppendix()
                    .getAirportLatLng(flightStatusIn.getDepartureAirportFsCode());
        }

        if (arrivalLatLng == null) {
            arrivalLatLng = airlineDetails.getValue().getAppendix()
                    .getAirportLatLng(flightStatusIn.getArrivalAirportFsCode());
        }
    }

    /**
     * Plain ratio with no bounds: it is negative before start and above 1 after end. Callers clamp
     * it as they need.
     */
    private double progressFraction(Date start, Date end, Date current) {
        double totalMillis = end.getTime() - start.getTime();
        double elapsedMillis = current.getTime() - start.getTime();
        return elapsedMillis / totalMillis;
    }

    /**
     * Compares planned with expected. Equal times give "on time"; an expected time before the
     * planned one gives "early" by the gap; a later one gives "delayed". For example, 10:00
     * planned and 10:25 expected yields delayed with a 25-minute duration text. The second field
     * is the text plus " - ", used as the countdown prefix.
     */
    private Status buildStatus(Date planned, Date expected, String statusCode) {
        Status status;
        if (planned.getTime() == expected.getTime()) {
            String statusText = getApplication().getString(R.string.on_time);
            status = new Status(statusText,
                    statusText + " - ",
                    ContextCompat.getColor(getApplication(), R.color.colorFlightActive));
        } else if (planned.getTime() > expected.getTime()) {
            String statusText = String.format(getApplication().getString(R.string.early),
                    DateUtils.getDurationText(expected, planned));
            status = new Status(statusText,
                    statusText + " - ",
                    ContextCompat.getColor(getApplication(), R.color.colorFlightActive));
        } else {
            String statusText = String.format(getApplication().getString(R.string.delayed),
                    DateUtils.getDurationText(planned, expected));
            status = new Status(statusText,
                    statusText + " - ",
                    ContextCompat.getColor(getApplication(), R.color.colorFlightDelayed));
        }

        // Codes D and R force the delayed colour even when the times match.
        if ("D".equals(statusCode) || "R".equals(statusCode)) {
            status.setColor(ContextCompat.getColor(getApplication(), R.color.colorFlightDelayed));
        }

        return status;
    }

    @Override
    protected void onCleared() {
        // Both worker threads hold this ViewModel, so they are stopped when it is discarded.
        stopStatusThread();
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        super.onCleared();
    }

    public Status getDepartureStatus() {
        // A null code skips the D/R colour override.
        return buildStatus(departureDate, expectedDeparture, null);
    }

    public Status getArrivalStatus() {
        return buildStatus(arrivalDate, expectedArrival, null);
    }

    /**
     * Treats the estimated runway time as the plan and the actual as the outcome, so the result
     * says how early or late take-off was against its estimate. If either time is missing, a
     * silver "unavailable" status is returned.
     */
    public Status getDepartureRunwayStatus(FlightStatus flightstatus) {
        if (flightstatus.getOperationalTimes().getActualRunwayDeparture() != null
                && flightstatus.getOperationalTimes().getEstimatedRunwayDeparture() != null) {
            Date actualRunwayDeparture = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                    , flightstatus.getOperationalTimes().getActualRunwayDeparture().getDateUtc());
            Date estimatedRunwayDeparture = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                    , flightstatus.getOperationalTimes().getEstimatedRunwayDeparture().getDateUtc());
            return buildStatus(estimatedRunwayDeparture, actualRunwayDeparture, null);
        } else {
            return new Status(getApplication().getResources().getString(R.string.unavailable),
                    getApplication().getResources().getString(R.string.unavailable),
                    ContextCompat.getColor(getApplication(), R.color.color_track_flight_silver));

        }
    }

    public Status getArrivalRunwayStatus(FlightStatus flightstatus) {
        if (flightstatus.getOperationalTimes().getActualRunwayArrival() != null
                && flightstatus.getOperationalTimes().getEstimatedRunwayArrival() != null) {
            Date actualRunwayArrival = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                    , flightstatus.getOperationalTimes().getActualRunwayArrival().getDateUtc());
            Date estimatedRunwayArrival = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                    , flightstatus.getOperationalTimes().getEstimatedRunwayArrival().getDateUtc());
            return buildStatus(estimatedRunwayArrival, actualRunwayArrival, null);
        } else {
            return new Status(getApplication().getResources().getString(R.string.unavailable),
                    getApplication().getResources().getString(R.string.unavailable),
                    ContextCompat.getColor(getApplication(), R.color.color_track_flight_silver));

        }
    }

    public MutableLiveData<FlightStatus> getFlightStatus() {
        return flightStatus;
    }

    public MutableLiveData<AirlineDetails> getAirlineDetails() {
        return airlineDetails;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public SingleEventLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<String> getStatusText() {
        return statusText;
    }

    public MutableLiveData<Integer> getStatusColor() {
        return statusColor;
    }

    public MutableLiveData<Double> getProgress() {
        return progress;
    }

    /**
     * Reformats the actual runway departure from its UTC string to hours and minutes in the given
     * time zone, with a null prefix field. If there is no actual time, "unavailable" is shown in
     * silver.
     */
    public Status formatDepartureTime(FlightStatus status, String timezonecode) {
        if (status.getOperationalTimes().getActualRunwayDeparture() != null) {
            return new Status(
                    DateUtils.convertDateFormat(status.getOperationalTimes().getActualRunwayDeparture().getDateUtc(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timezonecode),
                    null,
                    ContextCompat.getColor(getApplication(), R.color.color_gate_time));
        } else {
            return new Status(getApplication().getResources().getString(R.string.unavailable), null,
                    ContextCompat.getColor(getApplication(), R.color.color_track_flight_silver));
        }

    }

    public Status formatArrivalTime(FlightStatus status, String timezonecode) {
        if (status.getOperationalTimes().getActualRunwayArrival() != null) {
            return new Status(
                    DateUtils.convertDateFormat(status.getOperationalTimes().getActualRunwayArrival().getDateUtc(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "H:mm", timezonecode),
                    null,
                    ContextCompat.getColor(getApplication(), R.color.color_gate_time));
        } else {
            return new Status(getApplication().getResources().getString(R.string.unavailable), null,
                    ContextCompat.getColor(getApplication(), R.color.color_track_flight_silver));
        }

    }

    /**
     * Needs both LiveData values, so it does nothing before readIntent has found a flight.
     * Location.bearingTo gives the initial bearing in degrees east of true north.
     */
    public void updateMapData() {
        AirlineDetails airlineDetails = getAirlineDetails().getValue();
        FlightStatus flightStatus = getFlightStatus().getValue();
        if (airlineDetails != null && flightStatus != null) {
            resolveAirportLatLngs(flightStatus);
            Location startLocation = new Location("Departure");
            startLocation.setLatitude(departureLatLng.latitude);
            startLocation.setLongitude(departureLatLng.longitude);
            Location endLocation = new Location("Arrival");
            endLocation.setLatitude(arrivalLatLng.latitude);
            endLocation.setLongitude(arrivalLatLng.longitude);
            bearing = startLocation.bearingTo(endLocation);
            mapData.setValue(new MapData(departureLatLng, arrivalLatLng));
            // Mutates the current marker and sets it again so observers redraw it with the new
            // bearing.
            Marker marker = this.marker.getValue();
            if (marker != null) {
                marker.setBearing(bearing);
                this.marker.setValue(marker);
            }
        }
    }

    public MutableLiveData<MapData> getMapData() {
        return mapData;
    }

    public MutableLiveData<Marker> getMarker() {
        return marker;
    }

    public MutableLiveData<String> getUpdatedText() {
        return updatedText;
    }
}
