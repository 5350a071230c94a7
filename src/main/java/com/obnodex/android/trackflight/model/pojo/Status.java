/*
 * Bundles a status text, a hyphenated variant of that text and a color value. Both texts are fixed
 * at construction, while the color can be replaced later through setColor.
 */
package com.obnodex.android.trackflight.model.pojo;

public class Status {
    private String status;
    private String statusWithHyphen;
    private Integer color;

    public Status(String status, String statusWithHyphen, Integer color) {
        this.status = status;
        this.statusWithHyphen = statusWithHyphen;
        this.color = color;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusWithHyphen() {
        return statusWithHyphen;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
