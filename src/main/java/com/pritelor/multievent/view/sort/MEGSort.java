/*
 * An immutable pair of a numeric sort type and a display label, made Parcelable so it can be
 * stored in a Bundle. Equality and hashing use both fields, and a null label is allowed.
 */
package com.pritelor.multievent.view.sort;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sort object
 */
public class MEGSort implements Parcelable {
    /**
     * Rebuilds through the protected Parcel constructor. That constructor must read in the same
     * order writeToParcel writes: the int type, then the label.
     */
    public static final Creator<MEGSort> CREATOR = new Creator<MEGSort>() {
        @Override
        public MEGSort createFromParcel(Parcel in) {
            return new MEGSort(in);
        }

        @Override
        public MEGSort[] newArray(int size) {
            return new MEGSort[size];
        }
    };
    private final int type;
    private final String label;

    public MEGSort(int sortType, String label) {
        this.type = sortType;
        this.label = label;
    }

    /**
     * Requires an exact class match and equal type and label. MEGSort(1, "Distance") equals
     * another MEGSort(1, "Distance") but not MEGSort(1, "Near").
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || MEGSort.class != o.getClass()) { return false; }

        MEGSort megSort = (MEGSort) o;

        return type == megSort.type
                && (label != null ? label.equals(megSort.label) : megSort.label == null);

    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.label);
    }

    protected MEGSort(Parcel in) {
        this.type = in.readInt();
        this.label = in.readString();
    }
}
