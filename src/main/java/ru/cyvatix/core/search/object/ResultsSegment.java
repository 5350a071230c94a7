package ru.cyvatix.core.search.object;

/**
 * One searched direction as the results report it: IATA codes and the "yyyy-MM-dd" date.
 */
public class ResultsSegment {
    private String origin;
    private String destination;
    private String date;

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getDate() {
        return date;
    }
}
