/*
 * Sends the user's country, currency and a device description to a preferences endpoint, and
 * stores what the server returns. syncPreferences runs on a new thread: it gets a bearer token,
 * resolves the context from a weak reference, fetches referrer details, builds a payload and posts
 * it. The payload's fields depend on the stored sync flag, the update timestamp and the last
 * stored device JSON. A 200 reply carrying both codes marks preferences synced, saves the codes,
 * resets the timestamp to -1 and records the uid. syncUid, recordSyncTime and syncWithRetry change
 * that stored state before calling syncPreferences, so the next payload differs.
 */
package com.obnodex.android.sync

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import androidx.core.os.ConfigurationCompat
import com.google.gson.Gson
import com.obnodex.android.api.RetrofitServiceFactory
import com.obnodex.android.api.UserPreferencesApi
import com.obnodex.android.auth.AuthManager
import com.obnodex.android.region.RegionDetector
import com.obnodex.android.sync.model.AppReferrerDetails
import com.obnodex.android.sync.model.DeviceInfo
import com.obnodex.android.sync.model.DeviceLocale
import com.obnodex.android.sync.model.ModelInfo
import com.obnodex.android.sync.model.UserPreferences
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.core.AppPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.cyvatix.core.identification.TokenGenerator
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import java.util.UUID

object UserSyncManager {

    fun syncPreferences(
        contextRef: WeakReference<Context>,
        completion: ((success: Boolean) -> Unit)? = null
    ) {
        // The whole chain starts on a new thread, so callers return at once and learn the outcome
        // only through completion.
        Thread {
            // Without a token nothing is built or sent, and completion gets false.
            AuthManager.getInstance().signInAnonymouslyIfNeededAndGetBearerToken { token, _ ->
                if (token == null) {
                    completion?.invoke(false)
                    return@signInAnonymouslyIfNeededAndGetBearerToken
                }

                // The context is read only after the token arrives, so a context collected in the
                // meantime ends the sync with false instead of being kept alive.
                val context = contextRef.get()
                if (context == null) {
                    completion?.invoke(false)
                    return@signInAnonymouslyIfNeededAndGetBearerToken
                }

                fetchReferrerDetails(context) { referrerDetails ->
                    val preferences = buildPreferences(context, referrerDetails)

                    val retrofit = RetrofitServiceFactory
                        .getInstance(context)
                        .createService(UserPreferencesApi.getBaseUrl())

                    retrofit.create(UserPreferencesApi::class.java)
                        .syncUserPreferences(token, preferences)
                        .enqueue(object : Callback<UserPreferences> {
                            override fun onResponse(call: Call<UserPreferences>, response: Response<UserPreferences>) {
                                if (response.code() == 200) {
                                    // The context is read again because the request can outlast
                                    // it, and saving the currency code needs it.
                                    val ctx = contextRef.get() ?: run {
                                        completion?.invoke(false); return
                                    }
                                    response.body()?.let { body ->
                                        if (body.countryCode != null && body.currencyCode != null) {
                                            AppPreferences.setPreferencesSynced(true)
                                            AppPreferences.setCountryCode(body.countryCode)
                                            CurrencyUtils.saveCurrencyCode(body.currencyCode, ctx)
                                            // -1 is the value buildPreferences checks for. It
                                            // means no local change is pending, so later payloads
                                            // leave out country and currency.
                                            AppPreferences.setPreferencesUpdatedTimestamp(-1)
                                            AppPreferences.setPreferencesSyncedUid(
                                                AuthManager.getInstance().currentUser?.uid
                                            )
                                        }
                                    }
                                    // The stored JSON is the baseline buildPreferences compares
                                    // against. When the payload carried no device info, the old
                                    // baseline stays.
                                    preferences.device?.let {
                                        AppPreferences.setDeviceInfo(Gson().toJson(it))
                                    }
                                    completion?.invoke(true) ?: return
                                } else {
                                    // Any code other than 200, including other 2xx codes, is
                                    // reported as failure.
                                    completion?.invoke(false)
                                }
                            }

                            override fun onFailure(call: Call<UserPreferences>, t: Throwable) {
                                completion?.invoke(false)
                            }
                        })
                }
            }
        }.start()
    }

    /**
     * There are four cases. If never synced, the payload has the stored codes, no timestamp and
     * the device info. If synced with a timestamp other than -1, it has the codes, that timestamp
     * and the device info. If synced with -1, it has only the device info when its JSON differs
     * from the stored one. Otherwise every field is null.
     */
    private fun buildPreferences(context: Context, referrerDetails: AppReferrerDetails?): UserPreferences {
        val deviceInfo = buildDeviceInfo(context, referrerDetails)
        return when {
            AppPreferences.isPreferencesSynced() -> when {
                AppPreferences.getPreferencesUpdatedTimestamp() != -1L ->
                    UserPreferences(
                        AppPreferences.getCountryCode(),
                        CurrencyUtils.getSavedCurrencyCode(context),
                        AppPreferences.getPreferencesUpdatedTimestamp(),
                        deviceInfo
                    )
                // Device info is only sent again when it differs from the last stored one
                Gson().toJson(deviceInfo) != AppPreferences.getDeviceInfo() ->
                    UserPreferences(null, null, null, deviceInfo)
                else ->
                    UserPreferences(null, null, null, null)
            }
            else -> UserPreferences(
                AppPreferences.getCountryCode(),
                CurrencyUtils.getSavedCurrencyCode(context),
                null,
                deviceInfo
            )
        }
    }

    /**
     * Any field that differs between calls changes the JSON, and that change is what makes
     * buildPreferences send the device info again.
     */
    private fun buildDeviceInfo(context: Context, referrerDetails: AppReferrerDetails?): DeviceInfo {
        val deviceId = getOrCreateDeviceId()
        val fcmToken = AppPreferences.getFcmToken()
        val modelInfo = ModelInfo(
            Build.PRODUCT, Build.BRAND, Build.MODEL, Build.MANUFACTURER
        )
        val sysLocale = getSystemLocale()
        val deviceLocale = DeviceLocale(
            Build.VERSION.SDK_INT.toString(), sysLocale.language, sysLocale.country
        )
        // The app's configuration can carry a locale different from the system one read in
        // getSystemLocale, so both are sent.
        val appLocale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)
        val referralAppLocale = DeviceLocale(
            5.toString(), appLocale.language, appLocale.country
        )
        val userId = AuthManager.getInstance().currentUser?.uid
        val apiToken = TokenGenerator.generateToken(context)
        val networkCountryCode = RegionDetector.getNetworkCountryCode(context)
        val simCountryCodes = RegionDetector.getSimCountryCodes(context)
        val androidDeviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        return DeviceInfo(
            deviceId,
            fcmToken,
            modelInfo,
            deviceLocale,
            referralAppLocale,
            "android",
            userId,
            5.toString(),
            apiToken,
            referrerDetails,
            networkCountryCode,
            simCountryCodes,
            androidDeviceId
        )
    }

    /**
     * From API 24 the first entry of the locale list is used; older versions only expose the
     * single locale field.
     */
    fun getSystemLocale(): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        } else {
            Resources.getSystem().configuration.locale
        }
    }

    /**
     * The id is created once and persisted, so later calls return the stored value.
     */
    fun getOrCreateDeviceId(): String {
        return AppPreferences.getUniqueDeviceId() ?: run {
            val newId = UUID.randomUUID().toString()
            AppPreferences.setUniqueDeviceId(newId)
            newId
        }
    }

    /**
     * A resync happens only when an earlier sync recorded a uid and the new uid differs. When no
     * uid was recorded, nothing happens.
     */
    fun syncUid(contextRef: WeakReference<Context>, uid: String) {
        Thread {
            val lastSyncedUid = AppPreferences.getPreferencesSyncedUid()
            if (lastSyncedUid != null && uid != lastSyncedUid) {
                // Clearing the flag makes buildPreferences send the full country and currency
                // payload, as on a first sync.
                AppPreferences.setPreferencesSynced(false)
                syncPreferences(contextRef)
            }
        }.start()
    }

    fun recordSyncTime(contextRef: WeakReference<Context>) {
        Thread {
            // A timestamp other than -1 makes the next payload carry country and currency. A reply
            // with both codes resets it to -1.
            AppPreferences.setPreferencesUpdatedTimestamp(Calendar.getInstance().timeInMillis)
            syncPreferences(contextRef)
        }.start()
    }

    /**
     * The counter persists across calls. With counts 0, 1 and 2, each call tries a sync and a
     * failure leaves the count raised. A fourth call at 3 skips the sync. Any success resets the
     * count to 0.
     */
    fun syncWithRetry(contextRef: WeakReference<Context>, callback: ((isSuccessful: Boolean) -> Unit)? = null) {
        // After three attempts the counter is reset and the caller is told to go on
        if (AppPreferences.getDeviceRegistrationRetriedCount() >= 3) {
            callback?.invoke(true)
            AppPreferences.setDeviceRegistrationRetriedCount(0)
            return
        }
        // The count is raised before the request, so the attempt counts even if no result arrives.
        AppPreferences.setDeviceRegistrationRetriedCount(
            AppPreferences.getDeviceRegistrationRetriedCount() + 1
        )
        syncPreferences(contextRef) { success ->
            if (success) AppPreferences.setDeviceRegistrationRetriedCount(0)
            callback?.invoke(success)
        }
    }
}
