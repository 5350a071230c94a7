package ru.cyvatix.core.search.object;

import com.google.gson.annotations.SerializedName;

/**
 * One flight of a proposal segment. Dates are "yyyy-MM-dd" and times "HH:mm" in the airport's
 * local time; the local timestamps are seconds whose UTC reading is that local time. duration and
 * delay (the layover before this flight) are in minutes.
 */
public class Flight {
    private static final int SECONDS_IN_DAY = 24 * 60 * 60;

    private String departure;
    private String arrival;
    @SerializedName("departure_date")
    private String departureDate;
    @SerializedName("arrival_date")
    private String arrivalDate;
    @SerializedName("departure_time")
    private String departureTime;
    @SerializedName("arrival_time")
    private String arrivalTime;
    @SerializedName("local_departure_timestamp")
    private long localDepartureTimestamp;
    @SerializedName("local_arrival_timestamp")
    private long localArrivalTimestamp;
    private int duration;
    private int delay;
    @SerializedName("operating_carrier")
    private String operatingCarrier;
    private String number;

    public String getDeparture() {
        return departure;
    }

    public String getArrival() {
        return arrival;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public long getLocalDepartureTimestamp() {
        return localDepartureTimestamp;
    }

    public long getLocalArrivalTimestamp() {
        return localArrivalTimestamp;
    }

    public int getDuration() {
        return duration;
    }

    public int getDelay() {
        return delay;
    }

    public String getOperatingCarrier() {
        return operatingCarrier;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Local departure time as minutes since midnight, e.g. 08:30 gives 510. Read from the local
     * timestamp the same way ProposalFilter2 reads it.
     */
    public int getDepartureInMinutesFromDayBeginning() {
        return minutesOfDay(localDepartureTimestamp);
    }

    /**
     * Local arrival time as minutes since midnight.
     */
    public int getArrivaInMinutesFromDayBeginning() {
        return minutesOfDay(localArrivalTimestamp);
    }

    private static int minutesOfDay(long timestampSeconds) {
        return (int) (Math.floorMod(timestampSeconds, (long) SECONDS_IN_DAY) / 60);
    }
}
