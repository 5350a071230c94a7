/*
 * Holds one flight-details lookup. The first loadDetails call creates a FlightDetailsRepository
 * and keeps its details, loading and error LiveData; the getters return null until then. Errors
 * arrive through SingleEventLiveData, so an observer that subscribes again does not see an old
 * error a second time.
 */
package com.obnodex.android.trackflight.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.obnodex.android.trackflight.event.SingleEventLiveData;
import com.obnodex.android.trackflight.model.FlightDetailsRepository;
import com.obnodex.android.trackflight.model.pojo.AirlineDetails;

public class FlightDetailsViewModel extends AndroidViewModel {

    private LiveData<AirlineDetails> details;
    private LiveData<Boolean> isLoading;
    private SingleEventLiveData<String> errorMessage;

    public FlightDetailsViewModel(Application application) {
        super(application);
    }

    public void loadDetails(String airlineIata, String flightNumber, int yearNumber, int monthNumber, int dateNumber) {
        // Later calls are ignored, even with a different airline, flight number or date, and the
        // first result is kept.
        if (details == null) {
            FlightDetailsRepository repository = new FlightDetailsRepository();
            isLoading = repository.getIsLoading();
            errorMessage = repository.getErrorMessage();
            details = repository.loadAirlineDetails(getApplication(), airlineIata, flightNumber, yearNumber, monthNumber, dateNumber);
        }
    }

    public LiveData<AirlineDetails> getDetails() {
        return details;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public SingleEventLiveData<String> getErrorMessage() {
        return errorMessage;
    }
}
