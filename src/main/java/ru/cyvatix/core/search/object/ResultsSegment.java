package ru.cyvatix.core.search.object;

/**
 * One searched direction as the results report it: origin and destination IATA codes.
 */
public class ResultsSegment {
    private String origin;
    private String destination;
    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }
}
