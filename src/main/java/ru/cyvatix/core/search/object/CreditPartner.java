package ru.cyvatix.core.search.object;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

public class CreditPartner {
    @a_2
    private String name;
    @a_2
    private String host;
    @a_2
    @c_2(a = "max_price")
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
