package com.obnodex.android.filter;

import java.io.Serializable;

/**
 * A numeric range filter. minValue and maxValue are the bounds seen in the results (collected
 * with setMinValue/setMaxValue, starting from an empty range); the current range is what the
 * user selected inside them. It is active while the current range is narrower than the bounds;
 * reset widens it to the bounds again.
 */
public class RangeFilter implements Serializable {

    private int minValue = Integer.MAX_VALUE;
    private int maxValue = Integer.MIN_VALUE;
    private int currentMinValue = Integer.MAX_VALUE;
    private int currentMaxValue = Integer.MIN_VALUE;

    public RangeFilter() {
    }

    public RangeFilter(RangeFilter other) {
        this.minValue = other.minValue;
        this.maxValue = other.maxValue;
        this.currentMinValue = other.currentMinValue;
        this.currentMaxValue = other.currentMaxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isActive() {
        return currentMinValue > minValue || currentMaxValue < maxValue;
    }

    /**
     * Both ends are included.
     */
    public boolean isInRange(long value) {
        return value >= currentMinValue && value <= currentMaxValue;
    }

    /**
     * True when value is not below the current minimum.
     */
    public boolean acceptsMin(int value) {
        return value >= currentMinValue;
    }

    /**
     * True when value is not above the current maximum.
     */
    public boolean acceptsMax(int value) {
        return value <= currentMaxValue;
    }

    public void reset() {
        currentMinValue = minValue;
        currentMaxValue = maxValue;
    }
}
