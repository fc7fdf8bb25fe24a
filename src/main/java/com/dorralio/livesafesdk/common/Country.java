package com.dorralio.livesafesdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a country.
 */
public final class Country implements Parcelable {

    /**
     * The default Country.
     */
    public final static Country US = new Country("United States", "1", "US");

    private String countryname;
    private String emergencynumber;
    private String countrycode;
    private String phonecode;

    /**
     * The argument order is name, phone code, ISO code. This differs from the field order, so
     * callers must follow the parameters.
     */
    public Country(String name, String phoneCode, String isoCode) {
        this.countryname = name;
        this.phonecode = phoneCode;
        this.countrycode = isoCode;
    }

    /**
     * Gets the emergency number for the Country.
     *
     * @return The emergency number.
     */
    public String getEmergencyNumber() {
        return emergencynumber;
    }

    /**
     * Gets the ISO country code.
     *
     * @return The country ISO code.
     */
    public String getIsoCode() {
        return countrycode;
    }

    /**
     * Gets the name of the country.
     *
     * @return The country name.
     */
    public String getName() {
        return countryname;
    }

    /**
     * The phone code of the country.
     *
     * @return The country phone code.
     */
    public String getPhoneCode() {
        return phonecode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, phone code, ISO code. The Parcel constructor must read the
        // fields in this same order.
        dest.writeString(countryname);
        dest.writeString(phonecode);
        dest.writeString(countrycode);
    }

    /**
     * Helper for our Parcelable stuff.
     */
    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one order without the
     * other mixes up the fields.
     */
    protected Country(Parcel in) {
        countryname = in.readString();
        phonecode = in.readString();
        countrycode = in.readString();
    }

}
