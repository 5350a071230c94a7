/*
 * Holds the flight search form state: the chosen date, its display string and the chosen airline.
 * Because initDate creates all three LiveData, the getters return null until it has run.
 * validateInput checks, in order, that an airline is chosen, that the query is not empty and that
 * the network is connected. It shows a toast for the first failure and returns false.
 */
package com.obnodex.android.trackflight.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.obnodex.android.R;
import com.obnodex.android.trackflight.model.pojo.Airline;
import com.obnodex.android.utils.DateUtils;
import com.obnodex.core.NetworkUtils;
import com.obnodex.core.ToastUtils;

import java.util.Calendar;

public class FlightSearchViewModel extends AndroidViewModel {
    private MutableLiveData<Calendar> selectedDate;
    private MutableLiveData<String> formattedDate;
    private MutableLiveData<Airline> selectedAirline;



    public FlightSearchViewModel(Application application) {
        super(application);
    }

    public void initDate() {
        selectedDate = new MutableLiveData<>();
        selectedDate.setValue(Calendar.getInstance());

        // formattedDate follows selectedDate, so setting a new Calendar updates the text. The cast
        // relies on Transformations.map returning a MediatorLiveData, which is a MutableLiveData.
        formattedDate = (MutableLiveData<String>) Transformations.map(selectedDate, calendar -> formatDate(calendar));

        selectedAirline = new MutableLiveData<>();
    }

    /**
     * A null calendar falls back to the current date. The pattern gives the abbreviated weekday,
     * two-digit day and abbreviated month.
     */
    private static String formatDate(Calendar calendar) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return DateUtils.formatDate(calendar.getTime(), "EEE dd MMM");
    }

    public boolean validateInput(String searchQuery) {
        if (selectedAirline == null || selectedAirline.getValue() == null) {
            ToastUtils.showToast(getApplication(), getApplication().getString(R.string.please_select_an_airline));
            return false;
        }

        if (TextUtils.isEmpty(searchQuery)) {
            ToastUtils.showToast(getApplication(), getApplication().getString(R.string.please_enter_flight_number));
            return false;
        }

        if (!NetworkUtils.isConnected(getApplication())) {
            ToastUtils.showToast(getApplication(), getApplication().getString(R.string.please_connect_to_internet_and_retry));
            return false;
        }

        return true;
    }

    public MutableLiveData<Calendar> getSelectedDate() {
        return selectedDate;
    }

    public MutableLiveData<String> getFormattedDate() {
        return formattedDate;
    }

    public MutableLiveData<Airline> getSelectedAirline() {
        return selectedAirline;
    }
}
