/*
 * Fetches the active airlines from the FlightStats service built by RetrofitServiceFactory, with
 * names in the device's current language, and returns a LiveData that receives the parsed Airlines
 * once the asynchronous call succeeds. The inherited loading flag is raised before the call is
 * enqueued and lowered in both callbacks. An empty body or a transport error is reported through
 * checkForFailure and leaves the returned LiveData without a value.
 */
package com.obnodex.android.trackflight.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obnodex.android.api.FlightStatusApi;
import com.obnodex.android.api.RetrofitServiceFactory;
import com.obnodex.android.trackflight.model.pojo.Airlines;
import com.obnodex.android.utils.AppRemoteConfig;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AirlinesRepository extends BaseRepository {

    public LiveData<Airlines> loadAirlines(final Context context) {
        final MutableLiveData<Airlines> airlines = new MutableLiveData<>();

        Call<Airlines> call = RetrofitServiceFactory.getInstance(context)
                .createService(AppRemoteConfig.Companion.getFlightStatsBaseUrl(), 604800)
                .create(FlightStatusApi.class)
                .getActiveAirlines("YOUR_FLIGHTSTATS_APP_ID",
                        "YOUR_FLIGHTSTATS_APP_KEY",
                        "languageCode:" + Locale.getDefault().getLanguage());
        // Must run on the main thread, because setValue is synchronous; observers see loading
        // before any callback can fire.
        mIsLoading.setValue(true);

        call.enqueue(new Callback<Airlines>() {
            @Override
            public void onResponse(Call<Airlines> call, Response<Airlines> response) {
                // Retrofit returns a null body for non-2xx responses as well, so HTTP errors also
                // take the else branch.
                Airlines airlinesResponse = response.body();
                if (airlinesResponse != null) {
                    airlines.setValue(airlinesResponse);
                }
                else {
                    checkForFailure(context);
                }

                mIsLoading.setValue(false);
            }

            @Override
            public void onFailure(Call<Airlines> call, Throwable t) {
                checkForFailure(context);

                mIsLoading.setValue(false);
            }
        });

        return airlines;
    }
}
