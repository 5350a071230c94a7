/*
 * Builds the request that starts a progressive search from the search form, the device locale,
 * remote config and the saved currency, and then signs it. createFromSearchParams first fills
 * every field and leaves the signature empty. createSignature then serializes the whole object
 * with Gson and flattens its values in sorted-key order. It puts the API token in front, joins
 * everything with colons and takes an MD5 of the result. The request also moves between Android
 * components as a Parcelable, so writeToParcel and Creator must handle the fields in the same
 * order.
 */
package com.obnodex.android.progressivesearch.model.pojo

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.obnodex.android.BaseActivity
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.android.utils.DurationFormatter
import com.obnodex.android.utils.Utils
import org.json.JSONArray
import org.json.JSONObject
import ru.cyvatix.core.identification.TokenGenerator
import ru.cyvatix.core.utils.CoreDefined
import java.util.Locale

/**
 * signature stays mutable so it can be set after the other fields exist, because it is computed
 * from them. The SerializedName keys are the names the signature's key sort sees.
 */
data class InitSearchRequest(
    var signature: String,
    val marker: String,
    val host: String,
    val locale: String,
    val currency: String,
    @SerializedName("trip_class")
    val tripClass: String,
    val passengers: Passengers,
    val segments: List<Segment>,
    @SerializedName("know_english")
    val knowEnglish: String,
    val range: String,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This field order is the wire order that Creator.createFromParcel reads back. Segments are
     * written as a count followed by each segment with flags 0, so any added or reordered field
     * needs the same change in both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(signature)
            writeString(marker)
            writeString(host)
            writeString(locale)
            writeString(currency)
            writeString(tripClass)
            writeParcelable(passengers, flags)
            writeInt(segments.size)
            segments.forEach { it.writeToParcel(parcel, 0) }
            writeString(knowEnglish)
            writeString(range)
        }
    }


    class Creator : Parcelable.Creator<InitSearchRequest> {
        override fun createFromParcel(parcel: Parcel): InitSearchRequest {
            return parcel.let {
                // Each string is asserted non-null, so a parcel with a missing value throws here
                // instead of yielding a partial request.
                val signature = it.readString()!!
                val marker = it.readString()!!
                val host = it.readString()!!
                val locale = it.readString()!!
                val currency = it.readString()!!
                val tripClass = it.readString()!!
                val passengers = it.readParcelable<Passengers>(InitSearchRequest::class.java.classLoader)!!
                val segments: MutableList<Segment> = mutableListOf()
                val segmentCreator = Segment.CREATOR
                // The count written before the segments decides how many Segment records are read.
                // If it is wrong, knowEnglish and range get read from segment data.
                repeat(it.readInt()) {
                    segments.add(segmentCreator.createFromParcel(parcel))
                }
                val knowEnglish = it.readString()!!
                val range = it.readString()!!

                InitSearchRequest(
                    signature,
                    marker,
                    host,
                    locale,
                    currency,
                    tripClass,
                    passengers,
                    segments,
                    knowEnglish,
                    range,
                )
            }
        }

        override fun newArray(size: Int): Array<InitSearchRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InitSearchRequest> = Creator()

        fun createFromSearchParams(
            searchFormData: SearchFormData,
            context: Context
        ): InitSearchRequest {

            val marker = createFullMarker(context)
            val host = getHost(context)

            // The locale tag is the language code, an underscore and the device country; for
            // example, language "ru" and country "RU" give "ru_RU".
            val locale = DurationFormatter.getLanguageCode() + "_" + Locale.getDefault().country
            val currency = CurrencyUtils.getSavedCurrencyCode(context)
            val tripClass = searchFormData.getTripClass()
            val passengers = searchFormData.getPassengers()
            val segments = searchFormData.toProgressiveSegments()
            val knowEnglish = checkIfDeviceKnowEnglish()
            // range is always the string "false" for requests built here.
            val range = false.toString()

            val initSearchRequest = InitSearchRequest(
                "",
                marker,
                host,
                locale,
                currency,
                tripClass,
                passengers,
                segments,
                knowEnglish,
                range,
            )
            // The placeholder signature is an empty string, which generateSignatureValuesList
            // skips, so the hash covers only the other fields. Any field changed after this line
            // leaves the signature stale.
            initSearchRequest.signature = createSignature(initSearchRequest)

            return initSearchRequest
        }

        /**
         * For example, marker "m", SDK suffix "s" and token "t" give "m.s.mobile_app_t".
         */
        fun createFullMarker(context: Context): String {
            return AppRemoteConfig.getMarker() +
                    "." +
                    BaseActivity.buildSdkSuffix() +
                    ".mobile_app_" +
                    TokenGenerator.generateToken(context)
        }

        fun getHost(context: Context): String {
            val host = AppRemoteConfig.getSearchHost()
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the host
            // from CoreDefined.
            return if (TextUtils.isEmpty(host)) {
                CoreDefined.getHost(context)
            } else host
        }

        /**
         * Returns the string "true" or "false", not a Boolean. On API 24 and above, any locale in
         * the system list with language "en" counts; older versions check only the single system
         * locale.
         */
        private fun checkIfDeviceKnowEnglish(): String {
            val deviceEnglishLanguage = "true"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val configuration: Configuration = Resources.getSystem().getConfiguration()
                val localeList: LocaleList = configuration.locales
                val length = localeList.size()
                for (index in 0 until length) {
                    val lang: String? = localeList.get(index).language
                    if (lang != null && lang == "en") {
                        return deviceEnglishLanguage
                    }
                }
            } else {
                val locale: Locale? = Resources.getSystem().getConfiguration().locale
                if (locale != null) {
                    val lang: String? = locale.language
                    if (lang != null && lang == "en") {
                        return deviceEnglishLanguage
                    }
                }
            }

            return false.toString()
        }

        private fun createSignature(initSearchRequest: InitSearchRequest): String {
            // Gson writes the SerializedName keys, and passengers and segments become nested JSON
            // objects and arrays that are flattened below.
            val jsonObject = JSONObject(Gson().toJson(initSearchRequest))
            val signatureValuesList = generateSignatureValuesList(jsonObject)
            val stringBuilder = StringBuilder().append(AppRemoteConfig.getApiToken())
            for (signatureValue in signatureValuesList) {
                // Example: token "T" and values "a", "1", "b" give "T:a:1:b" before hashing.
                stringBuilder.append(":").append(signatureValue)
            }
            return Utils.md5(stringBuilder.toString())
        }

        // Flattens nested objects and arrays into values ordered by sorted keys; empty strings are skipped.
        private fun generateSignatureValuesList(o: Any): java.util.ArrayList<String> {
            val valuesList = java.util.ArrayList<String>()

            val keys = java.util.ArrayList<String>()

            // Keys are sorted lexicographically at every nesting level, and a nested object's
            // values go where its key falls. For example, {"b":"x","a":{"d":1,"c":"y"}} yields
            // "y", "1", "x".
            if (o is JSONObject) {
                val obj = o
                val iterator = obj.keys()
                while (iterator.hasNext()) {
                    keys.add(iterator.next())
                }
                keys.sort()
                for (key in keys) {
                    if (obj.get(key) is JSONObject || obj.get(key) is JSONArray) {
                        valuesList.addAll(generateSignatureValuesList(obj.get(key)))
                    } else if (obj.get(key) is String) {
                        val value = obj.get(key) as String
                        if (value.length > 0) {
                            valuesList.add(value)
                        }
                    } else {
                        // Numbers and booleans are added through toString, so 2 becomes "2" and
                        // true becomes "true".
                        valuesList.add(obj.get(key).toString())
                    }
                }
            } else if (o is JSONArray) {
                // Array elements keep their index order, and each one is passed back through this
                // method.
                val arr = o
                arr.let {
                    repeat(arr.length()) { i: Int ->
                        valuesList.addAll(generateSignatureValuesList(arr.get(i)))
                    }
                }
            }
            return valuesList
        }

    }

}
