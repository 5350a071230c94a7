/*
 * Callback interface that delivers one boolean value change to its implementer.
 */
package com.obnodex.android;

public interface BooleanCallback {
    void onValueChanged(boolean addFlightDateLabels);
}
