/*
 * Holds a map location, optional level, pan flag and optional location error, and copies them to
 * and from a Parcel in the order location, level, pan, error.
 */
package com.pritelor.deepmaps.view.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.domain.location.error.LocationError

data class MapLocationViewModel(val location: Location? = null,
                                val level: Int? = null,
                                val pan: Boolean = false,
                                val error: LocationError? = null) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readParcelable(MapLocationViewModel::class.java.classLoader),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readInt() != 0,

            parcel.readParcelable(MapLocationViewModel::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(location, flags)
        // The if expression writes the 1 flag before the outer writeInt writes the value, so level
        // 3 becomes the ints 1, 3 and null becomes a lone 0, which the constructor reads back flag
        // first.
        parcel.writeInt(if (level != null) {
            parcel.writeInt(1)
            level
        } else 0)
        parcel.writeInt((if (pan) 1 else 0))
        parcel.writeParcelable(error, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapLocationViewModel> {
        override fun createFromParcel(parcel: Parcel): MapLocationViewModel {
            return MapLocationViewModel(parcel)
        }

        override fun newArray(size: Int): Array<MapLocationViewModel?> {
            return arrayOfNulls(size)
        }
    }

}
