/*
 * Carries the display strings of one trip (cities, their long and short names, dates, price,
 * passengers and class) together with its SearchParams. A Trip can travel through an Android
 * Parcel. writeToParcel writes the seven strings as one array in a fixed order, and the Parcel
 * constructor reads them back by index in that order. searchParam is not written, so a Trip
 * rebuilt from a Parcel has a null searchParam until setSearchParam is called.
 */
package com.obnodex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.cyvatix.core.search.params.SearchParams;

public class Trip implements Parcelable {

    private String cities;
    private String citiesLongName;
    private String citiesShortName;
    private String dates;
    private String price;
    private SearchParams searchParam;
    private String passengers;
    private String tripClass;

    public Trip(String cities, String citiesLongName, String citiesShortName,
                String dates, String price,String passengers, SearchParams searchParam,
                String tripClass){

        this.cities = cities;
        this.citiesLongName = citiesLongName;
        this.citiesShortName = citiesShortName;
        this.dates = dates;
        this.price = price;
        this.passengers = passengers;
        this.searchParam = searchParam;
        this.tripClass = tripClass;
    }


    /**
     * The array length of seven must equal the length written by writeToParcel, because
     * readStringArray rejects a mismatch; index 0 to 6 follow the write order.
     */
    public Trip(Parcel in){
        String[] receivedData = new String[7];
        in.readStringArray(receivedData);
        this.cities = receivedData[0];
        this.citiesLongName = receivedData[1];
        this.citiesShortName = receivedData[2];
        this.dates = receivedData[3];
        this.price = receivedData[4];
        this.passengers = receivedData[5];
        this.tripClass = receivedData[6];
    }


    public String getCities(){
        return cities;
    }

    public String getCitiesLongName(){
        return citiesLongName;
    }

    public String getCitiesShortName(){
        return citiesShortName;
    }

    public String getDates(){
        return dates;
    }

    public String getPrice(){
        return price;
    }

    public void setPrice(String price){
        this.price = price;
    }

    public String getPassengers(){
        return  passengers;
    }

    public void setPassengers(String passengers){
        this.passengers = passengers;
    }

    public SearchParams getSearchParam(){
        return searchParam;
    }

    public void setSearchParam(SearchParams searchParam){
        this.searchParam = searchParam;
    }

    public String getTripClass(){
        return tripClass;
    }

    public void setTripClass(String tripClass){
        this.tripClass = tripClass;
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel needs special handling such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is cities, long name, short name, dates, price, passengers, class; changing it
        // means changing the indices in the Parcel constructor too.
        out.writeStringArray( new String[]{getCities(),getCitiesLongName(),getCitiesShortName(),getDates(),getPrice(),getPassengers(),getTripClass()});
    }

    /**
     * The Android framework uses this to rebuild single Trip objects and Trip arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        @Override
        public Trip createFromParcel(Parcel data){
            return new Trip(data);
        }
        @Override
        public Trip[] newArray(int data){
            return new Trip[data];
        }
    };

}
