/*
 * Gson adapter that reads a JSON array of string arrays into a SegmentTimeContainer.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class SegmentTimeTypeAdapter : TypeAdapter<SegmentTimeContainer?>() {
    override fun write(out: JsonWriter?, value: SegmentTimeContainer?) {
        //Writing is not implemented
    }

    /**
     * A JSON null or an empty outer array both yield an empty container. Otherwise each inner
     * array becomes one list, so [["10:00","12:30"],["15:00"]] gives two lists holding two strings
     * and one string.
     */
    override fun read(`in`: JsonReader?): SegmentTimeContainer {
        if (`in`?.peek() == JsonToken.NULL) {
            `in`?.nextNull()
            return SegmentTimeContainer()
        }
        `in`?.beginArray()

        if (`in` != null && `in`.hasNext()) {
            val container = SegmentTimeContainer()
            val flightTime = mutableListOf<List<String>>()

            // Each inner array is read to its end before endArray is called, and every element is
            // taken with nextString.
            while (`in`.hasNext()) {
                val flightSegmentTime = mutableListOf<String>()
                `in`.beginArray()

                while (`in`.hasNext()) {
                    flightSegmentTime.add(`in`.nextString())
                }

                flightTime.add(flightSegmentTime)
                `in`.endArray()
            }

            container.segmentsTime = flightTime
            `in`.endArray()
            return container
        } else {
            `in`?.endArray()
        }
        return SegmentTimeContainer()
    }
}
