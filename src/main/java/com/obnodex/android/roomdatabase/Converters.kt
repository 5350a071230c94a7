/*
 * Room type converters, one pair per type, that turn each nested field into a single column.
 * SearchFormData, Trip and NotificationModel are stored as Gson JSON text, and Date is stored as
 * epoch milliseconds.
 */
package com.obnodex.android.roomdatabase

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.obnodex.android.history.model.Trip
import com.obnodex.android.model.NotificationModel
import com.obnodex.android.ui.search.SearchFormData
import java.util.Date

class Converters {
    /**
     * A new Gson instance is created on every call, and reading rebuilds the object from the
     * stored JSON text.
     */
    @TypeConverter
    fun searchFormDataFromJson(json: String): SearchFormData {
        return Gson().fromJson(json, SearchFormData::class.java)
    }

    @TypeConverter
    fun searchFormDataToJson(searchFormData: SearchFormData): String {
        return Gson().toJson(searchFormData)
    }

    @TypeConverter
    fun tripFromJson(json: String): Trip {
        return Gson().fromJson(json, Trip::class.java)
    }

    @TypeConverter
    fun tripToJson(trip: Trip): String {
        return Gson().toJson(trip)
    }

    @TypeConverter
    fun notificationModelFromJson(json: String): NotificationModel {
        return Gson().fromJson(json, NotificationModel::class.java)
    }

    @TypeConverter
    fun notificationModelToJson(model: NotificationModel): String {
        return Gson().toJson(model)
    }

    /**
     * For example, 0 converts to the epoch instant, and dateToTimestamp turns that back into 0.
     */
    @TypeConverter
    fun dateFromTimestamp(value: Long): Date {
      return Date(value)
    }

    @TypeConverter
    fun dateToTimestamp(value: Date): Long {
      return value.time
    }
}
