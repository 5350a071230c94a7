/*
 * Wraps airport-search PlaceData as a Place whose equality and hash cover iata, name, coordinates,
 * index strings, airport name, city name and a conditional country. The country only counts when
 * the name contains a comma, through getSafeCountry. Two places whose names lack a comma therefore
 * compare equal even if their countries differ. equals and hashCode read the same values, so
 * Places can rely on contains and remove.
 */
package com.obnodex.core.model;

import java.util.List;

import ru.cyvatix.core.search_airports.object.PlaceData;

public class Place extends PlaceData {

    /**
     * Copies only iata, name, coordinates, index strings and airport name from data; city name and
     * country, though compared in equals, are not copied here.
     */
    public Place(PlaceData data) {
        this.setIata(data.getIata());
        this.setName(data.getName());
        this.setCoordinates(data.getCoordinates());
        this.setIndexStrings(data.getIndexStrings());
        this.setAirportName(data.getAirportName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Place)) return false;

        Place place = (Place) o;

        if (isNotEquals(getIata(), place.getIata())) return false;
        if (isNotEquals(getName(), place.getName())) return false;
        if (isNotEquals(getCoordinates(), place.getCoordinates())) return false;
        if (isNotEquals(getIndexStrings(), place.getIndexStrings())) return false;
        if (isNotEquals(getAirportName(), place.getAirportName())) return false;
        if (isNotEquals(getCityName(), place.getCityName())) return false;
        if (isNotEquals(getSafeCountry(this), getSafeCountry(place))) return false;

        return true;
    }

    /**
     * Returns the country only when the name has more than one comma-separated part.
     */
    private String getSafeCountry(Place place) {
        // Example: "Paris, France" splits into two parts, so the country is used; "Paris" gives
        // one part and null is returned.
        if (place.getName() != null) {
            String[] dealStrings = place.getName().split(",");
            if (dealStrings.length > 1) {
                return place.getCountry();
            }
        }
        return null;
    }

    private boolean isNotEquals(List<String> str1, List<String> str2) {
        // Null-safe check: two nulls count as equal, a null and a non-null as different.
        return str1 != null ? !str1.equals(str2) : str2 != null;
    }

    private boolean isNotEquals(String str1, String str2) {
        return str1 != null ? !str1.equals(str2) : str2 != null;
    }

    @Override
    public int hashCode() {
        // Multiplies by 31 over the same values equals compares, with null counting as 0, so equal
        // places get equal hashes.
        int result = getIata() != null ? getIata().hashCode() : 0;
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getCoordinates() != null ? getCoordinates().hashCode() : 0);
        result = 31 * result + (getIndexStrings() != null ? getIndexStrings().hashCode() : 0);
        result = 31 * result + (getAirportName() != null ? getAirportName().hashCode() : 0);
        result = 31 * result + (getCityName() != null ? getCityName().hashCode() : 0);
        String safeCountry = getSafeCountry(this);
        result = 31 * result + (safeCountry != null ? safeCountry.hashCode() : 0);
        return result;
    }
}
