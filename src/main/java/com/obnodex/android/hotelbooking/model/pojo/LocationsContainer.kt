package com.obnodex.android.hotelbooking.model.pojo

data class LocationsContainer(val locations: ArrayList<Location>) {
  // Moves the item to the front and keeps at most 10 entries
  fun add(recentlySelectedItem: Location) {
    // Matching uses data-class equality, so a copy differing in any field, including isAroundMe,
    // counts as new.
    if(locations.contains(recentlySelectedItem)) {
      locations.remove(recentlySelectedItem)
    }
    locations.add(0, recentlySelectedItem)
    if(locations.size > 10) {
      locations.removeAt(locations.size - 1)
    }
  }
}
