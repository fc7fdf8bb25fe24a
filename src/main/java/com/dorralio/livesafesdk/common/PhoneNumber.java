/*
 * Immutable phone number with ISO and dialing country codes, read and written as JSON through Gson
 * names and passed between Android components as a Parcelable.
 */
package com.dorralio.livesafesdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.utils.Validate;

public final class PhoneNumber implements Parcelable{

    @SerializedName("phone")
    private final String phoneNumber;

    @SerializedName("isoCountryCode")
    private final String isoCode;

    /**
     * Without SerializedName, Gson uses the field name countryCode as its JSON key.
     */
    private final String countryCode;

    public PhoneNumber(final String isoCode, final String countryCode, final String phoneNumber) {
        Validate.notNull(isoCode, "isoCode");
        Validate.notNull(countryCode, "countryCode");
        Validate.notNull(phoneNumber, "number");

        // Every plus sign is removed, so "+44" is stored as "44".
        this.countryCode = countryCode.replace("+", "");
        this.phoneNumber = phoneNumber;
        this.isoCode = isoCode;
    }

    public String getNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order phone, ISO code, country code must match the read order in the Parcel
        // constructor, or the fields swap; that constructor runs no Validate check and strips no
        // plus sign.
        dest.writeString(this.phoneNumber);
        dest.writeString(this.isoCode);
        dest.writeString(this.countryCode);
    }

    protected PhoneNumber(Parcel in) {
        this.phoneNumber = in.readString();
        this.isoCode = in.readString();
        this.countryCode = in.readString();
    }

    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel source) {
            return new PhoneNumber(source);
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };
}
