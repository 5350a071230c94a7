package ru.cyvatix.core.legacy.search.object;

/**
 * One flight of an old-format ticket. duration is in minutes.
 */
public class OldFlightData {
    private String airline;
    private String origin;
    private String destination;
    private int duration;

    public String getAirline() {
        return airline;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public int getDuration() {
        return duration;
    }
}
