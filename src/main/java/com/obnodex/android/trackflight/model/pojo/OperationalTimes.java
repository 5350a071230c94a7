/*
 * Groups the published, scheduled, estimated and actual gate and runway times of a flight, each a
 * DateContainer that Gson fills from the matching JSON key. Getters expose the times to callers.
 * The class is Parcelable, so the whole set can travel between Android components. writeToParcel
 * and the Parcel constructor handle the eleven DateContainer fields in one fixed sequence, and
 * both sides must stay in step.
 */
package com.obnodex.android.trackflight.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OperationalTimes implements Parcelable {

    /**
     * A field stays null when Gson finds no matching key in the JSON, so callers of the getters
     * should expect null.
     */
    @SerializedName("publishedDeparture")
    private DateContainer publishedDeparture;

    @SerializedName("publishedArrival")
    private DateContainer publishedArrival;

    @SerializedName("scheduledGateDeparture")
    private DateContainer scheduledGateDeparture;

    @SerializedName("estimatedGateDeparture")
    private DateContainer estimatedGateDeparture;

    @SerializedName("actualGateDeparture")
    private DateContainer actualGateDeparture;

    @SerializedName("scheduledGateArrival")
    private DateContainer scheduledGateArrival;

    @SerializedName("estimatedGateArrival")
    private DateContainer estimatedGateArrival;

    @SerializedName("estimatedRunwayArrival")
    private DateContainer estimatedRunwayArrival;

    @SerializedName("estimatedRunwayDeparture")
    private DateContainer estimatedRunwayDeparture;

    @SerializedName("actualRunwayArrival")
    private DateContainer actualRunwayArrival;

    @SerializedName("actualRunwayDeparture")
    private DateContainer actualRunwayDeparture;

    /**
     * Getters return the stored object itself, not a copy, so changes made through it affect this
     * instance.
     */
    public DateContainer getPublishedDeparture() {
        return publishedDeparture;
    }

    public DateContainer getPublishedArrival() {
        return publishedArrival;
    }

    public DateContainer getScheduledGateDeparture() {
        return scheduledGateDeparture;
    }

    public DateContainer getEstimatedGateDeparture() {
        return estimatedGateDeparture;
    }

    public DateContainer getScheduledGateArrival() {
        return scheduledGateArrival;
    }

    public DateContainer getEstimatedGateArrival() {
        return estimatedGateArrival;
    }

    public DateContainer getEstimatedRunwayDeparture() {
        return estimatedRunwayDeparture;
    }

    public DateContainer getActualRunwayDeparture() {
        return actualRunwayDeparture;
    }

    public DateContainer getEstimatedRunwayArrival() {
        return estimatedRunwayArrival;
    }

    public DateContainer getActualRunwayArrival() {
        return actualRunwayArrival;
    }

    /**
     * Reads fields in declaration order. The runway pairs run arrival before departure, unlike the
     * getters, and writeToParcel uses the same sequence; for example, the eighth value read is
     * estimatedRunwayArrival.
     */
    protected OperationalTimes(Parcel in) {
        // Each field is read with DateContainer's class loader so readValue can rebuild the app's
        // Parcelable type. A null written earlier comes back as null.
        publishedDeparture = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        publishedArrival = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        scheduledGateDeparture = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        estimatedGateDeparture = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        actualGateDeparture = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        scheduledGateArrival = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        estimatedGateArrival = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        estimatedRunwayArrival = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        estimatedRunwayDeparture = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        actualRunwayArrival = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
        actualRunwayDeparture = (DateContainer) in.readValue(DateContainer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each value, which is what lets null fields survive the
        // round trip without a separate presence byte.
        dest.writeValue(publishedDeparture);
        dest.writeValue(publishedArrival);
        dest.writeValue(scheduledGateDeparture);
        dest.writeValue(estimatedGateDeparture);
        dest.writeValue(actualGateDeparture);
        dest.writeValue(scheduledGateArrival);
        dest.writeValue(estimatedGateArrival);
        dest.writeValue(estimatedRunwayArrival);
        dest.writeValue(estimatedRunwayDeparture);
        dest.writeValue(actualRunwayArrival);
        dest.writeValue(actualRunwayDeparture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OperationalTimes> CREATOR = new Parcelable.Creator<OperationalTimes>() {
        @Override
        public OperationalTimes createFromParcel(Parcel in) {
            return new OperationalTimes(in);
        }

        @Override
        public OperationalTimes[] newArray(int size) {
            return new OperationalTimes[size];
        }
    };
}
