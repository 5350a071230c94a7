package com.obnodex.android.ui.view.materialrangebar;

/**
 * Used by the thumb to format the label text it shows.
 */
public interface LabelFormatter {
    /**
     * Receives the thumb's raw label and returns the text shown in its pin.
     */
    String format(String value);

}
