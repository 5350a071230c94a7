/*
 * Airport choice built by AirportFilter, which looks items up by their code. The name becomes
 * FilterItem's label, while code, country and rating are kept here.
 */
package com.obnodex.android.filter;

import ru.cyvatix.filter.view.FilterItem;

/**
 * An airport choice: its IATA code, airport name, country and average rating.
 */
public class AirportItem extends FilterItem {
    private String iata;
    private String country;
    private float rating;

    public AirportItem(String iata, String name, String country, float rating) {
        super(name);
        this.iata = iata;
        this.country = country;
        this.rating = rating;
    }

    /**
     * Used by AirportFilter's copy constructor, so that a copied filter holds items of its own.
     */
    public AirportItem(AirportItem other) {
        super(other);
        this.iata = other.iata;
        this.country = other.country;
        this.rating = other.rating;
    }

    public String getIata() {
        return iata;
    }

    public String getCountry() {
        return country;
    }

    public float getRating() {
        return rating;
    }
}
