/*
 * Loads one flight's status on a given date, by carrier code and flight number, and hands the
 * result back through a new LiveData. A non-2xx response is routed into the same onFailure path as
 * a transport error. That path clears the loading flag, posts an error message through
 * BaseRepository and emits null. A successful response records the update time in AppPreferences
 * and emits the body.
 */
package com.obnodex.android.trackflight.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obnodex.android.api.FlightStatusApi;
import com.obnodex.android.api.RetrofitServiceFactory;
import com.obnodex.android.trackflight.model.pojo.AirlineDetails;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.core.AppPreferences;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightDetailsRepository extends BaseRepository {

    /**
     * year, month and day go to the API unchanged. The observer must accept null, which is emitted
     * on every failure and also for an empty 2xx body.
     */
    public LiveData<AirlineDetails> loadAirlineDetails(final Context context,
                                                       String airlineCode,
                                                       String flightNumber,
                                                       int year,
                                                       int month,
                                                       int day) {
        final MutableLiveData<AirlineDetails> liveData = new MutableLiveData<>();

        mIsLoading.setValue(true);

        RetrofitServiceFactory.getInstance(context)
                .createService(AppRemoteConfig.Companion.getFlightStatsBaseUrl())
                .create(FlightStatusApi.class)
                .getFlightStatusByDate(airlineCode,
                        flightNumber,
                        year,
                        month,
                        day,
                        "YOUR_FLIGHTSTATS_APP_ID",
                        "YOUR_FLIGHTSTATS_APP_KEY",
                        "languageCode:" + Locale.getDefault().getLanguage()
                )
                .enqueue(new Callback<AirlineDetails>() {
                    @Override
                    public void onResponse(Call<AirlineDetails> call,
                                           Response<AirlineDetails> response) {
                        if (!response.isSuccessful()) {
                            // A null throwable is harmless here because onFailure never reads it.
                            // The return keeps the success steps from running as well.
                            onFailure(call, null);
                            return;
                        }

                        // The timestamp is stored for any 2xx response, even when body() is null.
                        AppPreferences.setAirlineDetailsUpdatedTime(Calendar.getInstance().getTimeInMillis());
                        liveData.setValue(response.body());

                        mIsLoading.setValue(false);
                    }

                    @Override
                    public void onFailure(Call<AirlineDetails> call, Throwable t) {
                        // Every finished call emits a value: the body on success, or null here
                        // after the error has been set, so the caller's observer always gets a
                        // final result.
                        mIsLoading.setValue(false);

                        checkForFailure(context);
                        liveData.setValue(null);
                    }
                });

        return liveData;
    }
}
