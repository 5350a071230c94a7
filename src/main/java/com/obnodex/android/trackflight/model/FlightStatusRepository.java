/*
 * Refreshes one flight's status by its numeric id and writes the result into a MutableLiveData
 * supplied by the caller. The response is parsed as the AirlineDetails wrapper, and only its
 * single flightStatus member is forwarded. A non-null body stamps the update time in
 * AppPreferences before the value is set. A null body or a transport error leaves the caller's
 * LiveData untouched and posts an error through checkForFailure. The loading flag is raised before
 * the request and lowered in both callbacks.
 */
package com.obnodex.android.trackflight.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.obnodex.android.api.FlightStatusApi;
import com.obnodex.android.api.RetrofitServiceFactory;
import com.obnodex.android.trackflight.model.pojo.AirlineDetails;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.trackflight.model.pojo.FlightStatus;
import com.obnodex.core.AppPreferences;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightStatusRepository extends BaseRepository {

    /**
     * Because the target LiveData is passed in, repeated calls feed the same observer, and its
     * previous value survives a failed refresh.
     */
    public void loadFlightStatus(final Context context,
                                 Integer flightStatusId,
                                 final MutableLiveData<FlightStatus> flightStatusLiveData) {

        mIsLoading.setValue(true);

        RetrofitServiceFactory.getInstance(context)
                .createService(AppRemoteConfig.Companion.getFlightStatsBaseUrl())
                .create(FlightStatusApi.class)
                .getFlightStatusById(flightStatusId,
                        "YOUR_FLIGHTSTATS_APP_ID",
                        "YOUR_FLIGHTSTATS_APP_KEY",
                        "languageCode:" + Locale.getDefault().getLanguage()
                )
                .enqueue(new Callback<AirlineDetails>() {
                    @Override
                    public void onResponse(Call<AirlineDetails> call,
                                           Response<AirlineDetails> response) {
                        AirlineDetails flightStatusByIdResponse = response.body();
                        if (flightStatusByIdResponse != null) {
                            AppPreferences.setAirlineDetailsUpdatedTime(Calendar.getInstance().getTimeInMillis());
                            FlightStatus flightStatus = flightStatusByIdResponse.getFlightStatus();
                            flightStatusLiveData.setValue(flightStatus);
                        }
                        else {
                            checkForFailure(context);
                        }

                        mIsLoading.setValue(false);
                    }

                    @Override
                    public void onFailure(Call<AirlineDetails> call, Throwable t) {
                        checkForFailure(context);

                        mIsLoading.setValue(false);
                    }
                });
    }
}
