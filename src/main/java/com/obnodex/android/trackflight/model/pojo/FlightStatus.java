/*
 * Represents one flight status record as parsed by Gson. It combines identifiers and airport codes
 * with nested objects for dates, schedule, operational times, durations, equipment and airport
 * resources. Callers read it through getters, and getFromTo builds a route label from the two
 * airport codes. It is Parcelable, so a whole record, nested objects included, can be passed
 * between Android components, with the Parcel constructor reading fields in exactly the order
 * writeToParcel writes them.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FlightStatus implements Parcelable {

    /**
     * Nullable Integer, so parceling puts a presence byte in front of it.
     */
    @SerializedName("flightId")
    private Integer flightId;

    @SerializedName("carrierFsCode")
    private String carrierFsCode;

    @SerializedName("flightNumber")
    private String flightNumber;

    @SerializedName("departureAirportFsCode")
    private String departureAirportFsCode;

    @SerializedName("arrivalAirportFsCode")
    private String arrivalAirportFsCode;

    @SerializedName("departureDate")
    private DateContainer departureDate;

    @SerializedName("arrivalDate")
    private DateContainer arrivalDate;

    @SerializedName("status")
    private String status;

    @SerializedName("schedule")
    private Schedule schedule;

    @SerializedName("operationalTimes")
    private OperationalTimes operationalTimes;

    @SerializedName("flightDurations")
    private FlightDurations flightDurations;

    @SerializedName("flightEquipment")
    private FlightEquipment flightEquipment;

    @SerializedName("airportResources")
    private AirportResources airportResources;

    public AirportResources getAirportResources() {
        return airportResources;
    }

    public Integer getFlightId() {
        return flightId;
    }

    public String getCarrierFsCode() {
        return carrierFsCode;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getDepartureAirportFsCode() {
        return departureAirportFsCode;
    }

    public String getArrivalAirportFsCode() {
        return arrivalAirportFsCode;
    }

    public DateContainer getDepartureDate() {
        return departureDate;
    }

    public DateContainer getArrivalDate() {
        return arrivalDate;
    }

    public String getStatus() {
        return status;
    }

    public OperationalTimes getOperationalTimes() {
        return operationalTimes;
    }

    public FlightDurations getFlightDurations() {
        return flightDurations;
    }

    /**
     * Joins the two codes with " - ", so "JFK" and "LAX" give "JFK - LAX". A null code appears as
     * the text "null" through string concatenation.
     */
    public String getFromTo() {
        return departureAirportFsCode + " - " + arrivalAirportFsCode;
    }

    //region Parcelable methodes
    protected FlightStatus(Parcel in) {
        // A 0 byte means the id was null and no int follows. Any other byte means the next int is
        // the id.
        flightId = in.readByte() == 0x00 ? null : in.readInt();
        carrierFsCode = in.readString();
        flightNumber = in.readString();
        departureAirportFsCode = in.readString();
        arrivalAirportFsCode = in.readString();
        // readValue needs a class loader that can find the app's Parcelable classes, so each
        // nested object is read with its own class's loader and cast back. A null written by
        // writeValue comes back as null.
        departureDate = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        arrivalDate = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        status = in.readString();
        schedule = (Schedule) in.readValue(Schedule.class.getClassLoader());
        operationalTimes = (OperationalTimes) in.readValue(OperationalTimes.class.getClassLoader());
        flightDurations = (FlightDurations) in.readValue(FlightDurations.class.getClassLoader());
        flightEquipment = (FlightEquipment) in.readValue(FlightEquipment.class.getClassLoader());
        airportResources = (AirportResources) in.readValue(AirportResources.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with the Parcel constructor: presence byte and id, four
        // strings, two dates, status, then five nested objects. Reordering either side shifts
        // every later field.
        if (flightId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(flightId);
        }
        dest.writeString(carrierFsCode);
        dest.writeString(flightNumber);
        dest.writeString(departureAirportFsCode);
        dest.writeString(arrivalAirportFsCode);
        // writeValue records the value's type along with the value, which lets readValue restore
        // both nested Parcelables and nulls.
        dest.writeValue(departureDate);
        dest.writeValue(arrivalDate);
        dest.writeString(status);
        dest.writeValue(schedule);
        dest.writeValue(operationalTimes);
        dest.writeValue(flightDurations);
        dest.writeValue(flightEquipment);
        dest.writeValue(airportResources);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FlightStatus> CREATOR = new Parcelable.Creator<FlightStatus>() {
        @Override
        public FlightStatus createFromParcel(Parcel in) {
            return new FlightStatus(in);
        }

        @Override
        public FlightStatus[] newArray(int size) {
            return new FlightStatus[size];
        }
    };
    //endregion
}
