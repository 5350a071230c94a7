/*
 * Holds segment time strings grouped per flight. It also builds a Retrofit Gson converter that
 * parses this container with SegmentTimeTypeAdapter and matches other fields to
 * lower_case_with_underscores JSON names.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

class SegmentTimeContainer {

    /**
     * Starts empty, so a container is never left with a null list.
     */
    var segmentsTime = emptyList<List<String>>()

    companion object {
        fun createGsonConverter(): Converter.Factory {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            gsonBuilder.registerTypeAdapter(SegmentTimeContainer::class.java, SegmentTimeTypeAdapter())
            return GsonConverterFactory.create(gsonBuilder.create())
        }
    }

}
