/*
 * Names three restriction kinds: part of departure, destination or final destination.
 */
package com.obnodex.android.nomad.model.pojo

enum class NomadLocationRestriction {
    PART_OF_DEPARTURE,

    PART_OF_DESTINATION,

    PART_OF_FINAL_DESTINATION
}
