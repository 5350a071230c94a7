/*
 * Fetches the Play install referrer once and caches it in AppPreferences as JSON. Later calls find
 * the fetched flag set and decode the cached JSON instead of connecting again. Results reach the
 * caller through the listener, with null for each failure. The flag is set only after a successful
 * read, so a failed attempt is repeated on the next call.
 */
package com.obnodex.android.sync

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.obnodex.android.sync.model.AppReferrerDetails
import com.obnodex.android.utils.Logger
import com.obnodex.core.AppPreferences

private var TAG = "AppReferralManager"

fun getTag(): String{
    return TAG
}

@Synchronized fun fetchReferrerDetails(context: Context, listener: (AppReferrerDetails?) -> Unit) {

    if(AppPreferences.isAppReferrerDetailsFetched()){
        // If the flag is set but nothing is stored, the result is null.
        val details = AppPreferences.getAppReferrerDetails() ?: run {
            listener(null)
            return
        }
        val result = Gson().fromJson(details, AppReferrerDetails::class.java)
        listener(result)
        return
    }

    try {
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
               try {
                   // 0 is the OK response code
                   if (responseCode == 0) {
                       val response = referrerClient.getInstallReferrer()

                       if(response != null){
                           val details = AppReferrerDetails(
                               installReferrer = response.getInstallReferrer(),
                               referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds(),
                               installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds()
                           )
                           // The JSON is written before the flag is set, so the cached path finds
                           // data once the flag is true.
                           AppPreferences.setAppReferrerDetails(Gson().toJson(details))
                           AppPreferences.setAppReferrerDetailsFetched(true)
                           // Each branch ends the connection before it calls the listener, so the
                           // client is released even if the listener throws.
                           referrerClient.endConnection()
                           listener(details)
                       }else{
                           Logger.log(getTag(),"getAppReferralDetails returned null response with responseCode $responseCode")
                           referrerClient.endConnection()
                           listener(null)
                       }
                   }else{
                       Logger.log(getTag(),"getAppReferralDetails failed with responseCode $responseCode")
                       referrerClient.endConnection()
                       listener(null)
                   }
               }catch (e: Exception){
                   Logger.log(getTag(),"getAppReferralDetails : exception at success is ${e.message}")
                   referrerClient.endConnection()
                   Crashlytics.logException(e)
                   listener(null)
               }
            }

            override fun onInstallReferrerServiceDisconnected() {
                Logger.log(getTag(),"getAppReferralDetails : onInstallReferrerServiceDisconnected")
                // Unlike the other result paths, this one does not end the connection.
                listener(null)
            }
        })
    }catch (e: Exception){
        Logger.log(TAG,"getAppReferralDetails : exception is ${e.message}")
        Crashlytics.logException(e)
        listener(null)
    }



}
