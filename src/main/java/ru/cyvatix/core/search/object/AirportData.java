/*
 * Holds airport data parsed by Gson, including a map from case keys to other forms of the name.
 * getAirportNameInSpecificCase reads that map and falls back to the plain name. The average rate
 * arrives as text and is parsed on read.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class AirportData {
    /**
     * Key strings for the NounCase-marked parameter of getAirportNameInSpecificCase.
     */
    public static final String RO_CASE = "ro";
    public static final String DA_CASE = "da";
    public static final String VI_CASE = "vi";
    public static final String TV_CASE = "tv";
    public static final String PR_CASE = "pr";

    @Expose
    private String name;
    @Expose
    private String city;
    @Expose
    private String country;
    @Expose
    @SerializedName(value = "average_rate")
    private String averageRate;
    @Expose
    @SerializedName(value = "railway_station")
    private boolean railStation;
    @Expose
    private Map<String, String> cases;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Null or empty text yields 0.0, and other text is parsed with Double.parseDouble.
     */
    public Double getAverageRate() {
        return averageRate == null || averageRate.length() == 0 ? 0d : Double.parseDouble(averageRate);
    }

    public void setAverageRate(String averageRate) {
        this.averageRate = averageRate;
    }

    public boolean isRailStation() {
        return railStation;
    }

    /**
     * Returns name when the map is null, lacks the key, or maps it to null. So the result is null
     * only when name is null too.
     */
    public String getAirportNameInSpecificCase(@NounCase String nounCase) {
        if (cases != null) {
            String airportNameInCase = cases.get(nounCase);
            return airportNameInCase != null ? airportNameInCase : name;
        } else {
            return name;
        }
    }

    public Map<String, String> getCases() {
        return cases;
    }

    /**
     * Source retention drops this marker at compile time, so it only documents the expected
     * strings and nothing checks it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NounCase {
    }
}
