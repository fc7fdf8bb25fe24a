/*
 * Wraps one int signal reading as a SignalStrength that can travel through an Android Parcel and
 * be ordered against other readings; getStrength and getLevel both return the stored value
 * unchanged.
 */
package com.pritelor.gimbal;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.beacon.SignalStrength;

public class GimbalSignalStrength implements SignalStrength {

    private final int strength;

    public GimbalSignalStrength(int strength) {
        this.strength = strength;
    }

    public int getStrength() {
        return strength;
    }

    @Override
    public int getLevel() {
        return strength;
    }

    @Override
    public String toString() {
        return "Strength = " + strength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This int is the only payload, and the Parcel constructor reads it back, so both sides
        // must stay in step.
        dest.writeInt(strength);
    }

    @Override
    public int compareTo(SignalStrength another) {
        if (another instanceof GimbalSignalStrength) {
            // Example: 5 compared with 3 gives 2, a positive result; any other SignalStrength type
            // compares as equal (0).
            return strength - ((GimbalSignalStrength)another).getStrength();
        } else {
            return 0;
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<GimbalSignalStrength>() {
        @Override
        public GimbalSignalStrength createFromParcel(Parcel source) {
            return new GimbalSignalStrength(source);
        }

        @Override
        public GimbalSignalStrength[] newArray(int size) {
            return new GimbalSignalStrength[size];
        }
    };

    public GimbalSignalStrength(Parcel in) {
        this.strength = in.readInt();
    }
}
