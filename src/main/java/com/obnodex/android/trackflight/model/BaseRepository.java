/*
 * Holds the state that the flight repositories share with their observers: a loading flag and a
 * one-shot error message, which checkForFailure fills with text chosen by current connectivity.
 */
package com.obnodex.android.trackflight.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.crashlytics.android.Crashlytics;
import com.obnodex.android.R;
import com.obnodex.android.trackflight.event.SingleEventLiveData;
import com.obnodex.core.NetworkUtils;

public class BaseRepository {

    protected MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    protected SingleEventLiveData<String> mErrorMessage = new SingleEventLiveData<>();

    protected void checkForFailure(Context context) {
        checkForFailure(context, null);
    }

    protected void checkForFailure(Context context, Throwable t) {
        String localError = context.getString(R.string.server_error);
        String localErrorNetwork = context.getString(R.string.ticket_search_network_failure);
        // Offline always yields the network-failure text. Online, a throwable is logged first and
        // the message comes from NetworkUtils.buildErrorMessage. The one-argument overload passes
        // null, so nothing is logged.
        if (NetworkUtils.isOnline(context)) {
            if (t != null) {
                Crashlytics.logException(t);
            }

            mErrorMessage.setValue(NetworkUtils.buildErrorMessage(localError, localErrorNetwork, t));
        }
        else {
            mErrorMessage.setValue(localErrorNetwork);
        }
    }

    public MutableLiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public SingleEventLiveData<String> getErrorMessage() {
        return mErrorMessage;
    }
}
