/*
 * Describes an airline's baggage and hand-luggage rules. Only baggage, handbags and relative carry
 * @Expose for Gson, while the included flags and the count and weight limits are filled only
 * through setters. The has-info checks report whether the raw text fields hold anything.
 */
package ru.cyvatix.core.search.object;

import com.google.gson.annotations.Expose;

public class AirlineRules {

    /**
     * These are boxed Booleans, so null stands for not known, apart from true and false. The
     * getters return that null, and unboxing it throws.
     */
    private Boolean handbagsIncluded;
    private Boolean baggageIncluded;
    /**
     * Limits stay 0 until a setter runs, so 0 cannot be told apart from a limit that was never
     * set.
     */
    private int maxBags;
    private int maxBagsKg;
    private int maxHandbags;
    private int maxHandbagsKg;
    @Expose
    private String baggage;
    @Expose
    private String handbags;
    @Expose
    private boolean relative;

    public AirlineRules() {
        super();
    }

    /**
     * The Boolean relative is unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public AirlineRules(String baggage, String handbags, Boolean relative) {
        this.baggage = baggage;
        this.handbags = handbags;
        this.relative = relative;
    }

    /**
     * Returns false for both null and "", so an empty string counts as no information.
     */
    public boolean hasBaggageInfo() {
        return baggage != null && !baggage.isEmpty();
    }

    public boolean hasHandbagsInfo() {
        return handbags != null && !handbags.isEmpty();
    }

    public int getMaxHandbagsKg() {
        return maxHandbagsKg;
    }

    public int getMaxBagsKg() {
        return maxBagsKg;
    }

    public int getMaxHandbags() {
        return maxHandbags;
    }

    public int getMaxBags() {
        return maxBags;
    }

    public boolean isRelative() {
        return relative;
    }

    public void setMaxHandbagsKg(int maxHandbagsKg) {
        this.maxHandbagsKg = maxHandbagsKg;
    }

    public void setMaxBagsKg(int maxBagsKg) {
        this.maxBagsKg = maxBagsKg;
    }

    public void setMaxHandbags(int maxHandbags) {
        this.maxHandbags = maxHandbags;
    }

    public void setMaxBags(int maxBags) {
        this.maxBags = maxBags;
    }

    public String getBaggage() {
        return baggage;
    }

    public String getHandbags() {
        return handbags;
    }

    public Boolean isBaggageIncluded() {
        return baggageIncluded;
    }

    public void setBaggageIncluded(Boolean baggageIncluded) {
        this.baggageIncluded = baggageIncluded;
    }

    public Boolean isHandbagsIncluded() {
        return handbagsIncluded;
    }

    public void setHandbagsIncluded(Boolean handbagsIncluded) {
        this.handbagsIncluded = handbagsIncluded;
    }

    public void setBaggage(String baggage) {
        this.baggage = baggage;
    }

    public void setHandbags(String handbags) {
        this.handbags = handbags;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }
}
