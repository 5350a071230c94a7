/*
 * Plain Gson-mapped holder for a credit partner's name, host and maximum price, where max_price
 * lands in a boxed Integer that stays null when absent.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditPartner {
    @Expose
    private String name;
    @Expose
    private String host;
    @Expose
    @SerializedName(value = "max_price")
    private Integer maxPrice;

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public Integer getMaxPrice() {
        return maxPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMaxPrice(Integer maxPrice) {
        this.maxPrice = maxPrice;
    }
}
