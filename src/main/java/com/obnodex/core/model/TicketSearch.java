/*
 * Holds the trips of one ticket search; the constructor stores the given list itself and the
 * getter returns that same list.
 */
package com.obnodex.core.model;

import java.util.ArrayList;

public class TicketSearch {

    private ArrayList<Trip> trips;

    public TicketSearch(ArrayList<Trip> trips){
        this.trips = trips;
    }

    public ArrayList<Trip> getTrips(){
        return trips;
    }

}
