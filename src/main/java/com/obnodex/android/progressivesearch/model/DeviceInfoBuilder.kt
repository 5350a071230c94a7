/*
 * Builds the value of the Client-Device-Info header: key=value pairs describing the app, OS,
 * device model, token and connection type. Fields are collected into a map and then joined with ";
 * ". Any field whose value is null or empty is left out, so a failed lookup simply drops its pair.
 */
package com.obnodex.android.progressivesearch.model

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.obnodex.android.progressivesearch.model.pojo.InitSearchRequest
import ru.cyvatix.core.identification.TokenGenerator
import java.net.URLEncoder

object DeviceInfoBuilder {

    fun getDeviceInfo(context: Context, source: String): String {
        val appContext = context.applicationContext

        // HashMap keeps no fixed order, so the order of pairs in the header may differ from the
        // insertion order here.
        val deviceInfoMap = HashMap<String, String?>()
        deviceInfoMap.put("type", "mobile")
        deviceInfoMap.put("source", source)
        deviceInfoMap.put("application", "sdk")
        deviceInfoMap.put("application_id", context.packageName)
        deviceInfoMap.put("host", InitSearchRequest.getHost(context))
        deviceInfoMap.put("token", TokenGenerator.generateToken(appContext))
        deviceInfoMap.put("os", "android")
        deviceInfoMap.put("os_version", Build.VERSION.RELEASE)
        deviceInfoMap.put("os_api_level", Build.VERSION.SDK_INT.toString())
        deviceInfoMap.put("version", "2.1.11-sdk")
        deviceInfoMap.put("device_model", getDeviceModel())
        deviceInfoMap.put("network", getMobileNetwork(appContext))

        val headerBuilder = StringBuilder()
        val entries = deviceInfoMap.entries
        entries.forEach { entry ->
            val key = entry.key
            val value = entry.value
            if (value != null && value.isNotEmpty()) {
                if (headerBuilder.isNotEmpty()) {
                    headerBuilder.append("; ")
                }
                headerBuilder.append("$key=$value")
            }
        }
        return headerBuilder.toString()
    }

    private fun getDeviceModel(): String? {
        return try {
            // The joined string is URL-encoded, so the literal "+" becomes "%2B" and any spaces in
            // the name become "+". Any failure yields null, which drops the pair.
            URLEncoder.encode(Build.MANUFACTURER + "+" + Build.MODEL, "UTF-8")
        } catch (t: Throwable) {
            // skip
            null
        }
    }

    private fun getMobileNetwork(context: Context): String? {
        var mobileNetwork: String? = null

        try {
            val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            val cm = systemService as ConnectivityManager
            val net = cm.activeNetworkInfo
            val isConnected = net != null && net.isConnectedOrConnecting
            val isWifi = net != null && net.type == ConnectivityManager.TYPE_WIFI

            // Any connected network that is not Wi-Fi, such as mobile or Ethernet, reports "3g".
            // With no active or connecting network the value stays null.
            if (isConnected) {
                if (isWifi) {
                    mobileNetwork = "wifi"
                } else {
                    mobileNetwork = "3g"
                }
            }

        } catch (e: Exception) {
            // skip exception
        }

        // Exceptions, such as the service not being a ConnectivityManager, also fall through to
        // null and so leave the network pair out.
        return mobileNetwork
    }

}
