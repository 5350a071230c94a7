/*
 * Holds one airline's record as parsed by Gson, keeping the id and average rate as JSON text and
 * converting them to numbers in the getters and back to text in the setters.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AirlineData {
    @Expose
    private String id;
    @Expose
    @SerializedName(value = "average_rate")
    private String averageRate;
    @Expose
    @SerializedName(value = "alliance_name")
    private String allianceName;
    @Expose
    private String name;
    @Expose
    private boolean lowcost;

    public String getAllianceName() {
        return allianceName;
    }

    public void setAllianceName(String allianceName) {
        this.allianceName = allianceName;
    }

    /**
     * Null or empty text gives 0.0, and other text goes through Double.parseDouble, so "4.5" gives
     * 4.5 while non-numeric text throws NumberFormatException.
     */
    public Double getAverageRate() {
        return averageRate == null || averageRate.length() == 0 ? 0d : Double.parseDouble(averageRate);
    }

    public void setAverageRate(Double averageRate) {
        this.averageRate = Double.toString(averageRate);
    }

    /**
     * Uses the same rule with Integer.parseInt: "" gives 0, "123" gives 123, and "12.5" throws
     * NumberFormatException.
     */
    public Integer getId() {
        return id == null || id.length() == 0 ? 0 : Integer.parseInt(id);
    }

    public void setId(Integer id) {
        this.id = Integer.toString(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLowcost() {
        return lowcost;
    }

    public void setLowcost(boolean lowcost) {
        this.lowcost = lowcost;
    }
}
