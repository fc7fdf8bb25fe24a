/*
 * Immutable coordinate pair that can travel inside a Parcel. writeToParcel writes latitude, then
 * longitude, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.dorralio.livesafesdk.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude and longitude pair, sent to the server as JSON and kept in tips' parcels.
 */
public class LatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected LatLng(Parcel in) {
        // Java evaluates arguments left to right, so the first double read becomes latitude,
        // matching writeToParcel.
        this(in.readDouble(), in.readDouble());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; swapping the two writes would swap the
        // coordinates on read.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
