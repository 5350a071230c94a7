/*
 * Holds a flight's scheduled block time in minutes, parsed from JSON, and turns it into a display
 * string through DateUtils. It is Parcelable, with a presence byte written ahead of the nullable
 * minutes value.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obnodex.android.utils.DateUtils;

public class FlightDurations implements Parcelable {

    @SerializedName("scheduledBlockMinutes")
    private Integer scheduledBlockMinutes;

    protected FlightDurations(Parcel in) {
        // A 0 byte means null and no int follows. Any other byte means the next int is the minute
        // count, matching writeToParcel.
        scheduledBlockMinutes = in.readByte() == 0x00 ? null : in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (scheduledBlockMinutes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(scheduledBlockMinutes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FlightDurations> CREATOR = new Parcelable.Creator<FlightDurations>() {
        @Override
        public FlightDurations createFromParcel(Parcel in) {
            return new FlightDurations(in);
        }

        @Override
        public FlightDurations[] newArray(int size) {
            return new FlightDurations[size];
        }
    };

    /**
     * Converts minutes to milliseconds and passes them to DateUtils.formatDuration; for example,
     * 95 minutes becomes 5,700,000 ms. Returns an empty string when the value is absent.
     */
    public String getTotalDuration() {
        if (scheduledBlockMinutes != null) {
            // The 60000L literal forces long arithmetic, so large minute counts do not overflow
            // int.
            long totalScheduledBlockMinutesInMillies = scheduledBlockMinutes * 60000L;
            return DateUtils.formatDuration(totalScheduledBlockMinutesInMillies);
        }
        return "";

    }
}
