/*
 * Airline choice for a filter list. The name becomes FilterItem's label, while code and rating are
 * kept here.
 */
package com.obnodex.android.filter;

import ru.cyvatix.filter.view.FilterItem;

/**
 * An airline choice: its IATA code, shown name and average rating.
 */
public class AirlineItem extends FilterItem {
    private String code;
    private float rating;

    public AirlineItem(String code, String name, float rating) {
        super(name);
        this.code = code;
        this.rating = rating;
    }

    /**
     * Copies code and rating here; the rest goes to FilterItem's copy constructor.
     */
    public AirlineItem(AirlineItem other) {
        super(other);
        this.code = other.code;
        this.rating = other.rating;
    }

    public String getCode() {
        return code;
    }

    public float getRating() {
        return rating;
    }
}
