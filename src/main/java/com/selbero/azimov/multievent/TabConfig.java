/*
 * Parcelable description of a list tab, holding a title, a sort order and an argument bundle.
 * create() also puts the sort's ordinal in the bundle under "ARG_SORT". writeToParcel writes
 * title, bundle and ordinal in that order, and the creator reads them back in the same order.
 */
package com.selbero.azimov.multievent;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TabConfig implements Parcelable {

    private String title;
    private Sort sort;
    private Bundle args;

    public TabConfig(String title, Sort sort, Bundle args) {
        this.title = title;
        this.sort = sort;
        this.args = args;
    }

    public static TabConfig create(String title, Sort sort){
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_SORT", sort.ordinal());
        return new TabConfig(title, sort, bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public Sort getSort() {
        return sort;
    }

    public Bundle getArgs() {
        return args;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeBundle(args);
        // This order must match the reads in createFromParcel, or fields are read into the wrong
        // slots.
        dest.writeInt(sort.ordinal());
    }

    public static final Parcelable.Creator<TabConfig> CREATOR
            = new TabConfigCreator();



    /**
     * Ordinals are stored in parcels and bundles, so reordering these constants changes what
     * stored values mean.
     */
    public static enum Sort {
        NONE,
        DATE,
        DISTANCE,
        ALPHABETICAL;

        public static Sort fromOrdinal(int ordinal) {
            for(Sort sort : Sort.values()) {
                if(sort.ordinal() == ordinal) {
                    return sort;
                }
            }
            // An ordinal outside the known range, such as 7, falls back to NONE instead of
            // failing.
            return NONE;
        }
    }

    private static class TabConfigCreator implements Parcelable.Creator<TabConfig> {

        @Override
        public TabConfig createFromParcel(Parcel source) {
            String title = source.readString();
            Bundle bundle = source.readBundle();
            int ordinal = source.readInt();
            return new TabConfig(title, Sort.fromOrdinal(ordinal), bundle);
        }

        @Override
        public TabConfig[] newArray(int size) {
            return new TabConfig[size];
        }
    }
}
