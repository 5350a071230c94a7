/*
 * Carries one aircraft type, filled by Gson from the JSON keys in the @SerializedName annotations,
 * and makes it Parcelable so it can pass between Android components. The Parcel constructor and
 * writeToParcel must handle fields in the same order: two strings, then four flag bytes. CREATOR
 * is the hook Android uses to rebuild instances from a Parcel.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Equipment implements Parcelable {

    @SerializedName("iata")
    private String iata;

    @SerializedName("name")
    private String name;

    /**
     * The four Boolean fields are nullable, so each is parceled as a three-state byte rather than
     * a plain boolean.
     */
    @SerializedName("turboProp")
    private Boolean turboProp;

    @SerializedName("jet")
    private Boolean jet;

    @SerializedName("widebody")
    private Boolean widebody;

    @SerializedName("regional")
    private Boolean regional;

    protected Equipment(Parcel in) {
        iata = in.readString();
        name = in.readString();
        byte turboPropVal = in.readByte();
        // Byte 2 means null, 0 means false and any other value means true. For example, a byte of
        // 1 restores Boolean.TRUE.
        turboProp = turboPropVal == 0x02 ? null : turboPropVal != 0x00;
        byte jetVal = in.readByte();
        jet = jetVal == 0x02 ? null : jetVal != 0x00;
        byte widebodyVal = in.readByte();
        widebody = widebodyVal == 0x02 ? null : widebodyVal != 0x00;
        byte regionalVal = in.readByte();
        regional = regionalVal == 0x02 ? null : regionalVal != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iata);
        dest.writeString(name);
        // Must mirror the constructor's decoding: null is written as 2, true as 1 and false as 0,
        // in the order turboProp, jet, widebody, regional.
        if (turboProp == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (turboProp ? 0x01 : 0x00));
        }
        if (jet == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (jet ? 0x01 : 0x00));
        }
        if (widebody == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (widebody ? 0x01 : 0x00));
        }
        if (regional == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (regional ? 0x01 : 0x00));
        }
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Equipment> CREATOR = new Parcelable.Creator<Equipment>() {
        @Override
        public Equipment createFromParcel(Parcel in) {
            return new Equipment(in);
        }

        @Override
        public Equipment[] newArray(int size) {
            return new Equipment[size];
        }
    };

}
