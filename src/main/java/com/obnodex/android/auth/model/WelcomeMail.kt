/*
 * Sends a welcome email by first getting a bearer token from AuthManager, which signs in
 * anonymously if needed, and then calling the welcome mail API through Retrofit. Sender is the
 * callback handed to AuthManager and makes the request with the value it receives. Outcomes are
 * only logged, and nothing is returned to the caller.
 */
package com.obnodex.android.auth.model

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.api.WelcomeMailApi
import com.obnodex.android.auth.AuthManager
import com.obnodex.android.utils.result.AuthResult
import com.obnodex.core.AppPreferences
import com.obnodex.core.NetworkUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun sendWelcomeMail() {
    AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken(Sender)
}

private object Sender: Function2<String?, AuthResult?, Unit> {
    override fun invoke(transactionId: String?, authResult: AuthResult?) {
        // A null transactionId means no request is made at all.
        transactionId?:return
        val mRetrofit = RetrofitServiceFactory.getInstance(AppPreferences.getContext())
                .createService(WelcomeMailApi.getBaseUrl())
        val service = mRetrofit.create(WelcomeMailApi::class.java)
        val call = service.sendWelcomeMail(transactionId)
        call.enqueue(object : Callback<Void> {

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Only status 200 counts as success; any other code, including other 2xx codes, is
                // logged as a failure.
                if (response.code() == 200) {
                    Log.i("sendWelcomeMail", "Successfully send : onResponse")
                } else {
                    Log.i("sendWelcomeMail", "Failed to send : onResponse")
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                // Failures go to Crashlytics only while the device is online, so plain offline
                // errors are not reported.
                if (NetworkUtils.isOnline(AppPreferences.getContext())) {
                    Crashlytics.logException(t)
                }
                Log.i("sendWelcomeMail", "Failed to send : onFailure")
            }
        })
    }
}
