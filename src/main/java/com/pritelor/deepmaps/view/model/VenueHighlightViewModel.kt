/*
 * Holds a list of venues and a draw flag, parcelled as a venue count, then each venue written
 * inline, then the flag.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.data.venue.VenueObject

data class VenueHighlightViewModel(val venues: List<VenueObject>, val draw: Boolean) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { numVenues ->
            val list = ArrayList<VenueObject>(numVenues)
            for (index in 0 until numVenues) {
                list.add(VenueObject.createFromParcel(parcel))
            }
            list
        },
        parcel.readInt() != 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(venues.size)
        venues.forEach { venue ->
            venue.writeToParcel(parcel, 0)
        }

        parcel.writeInt((if (draw) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VenueHighlightViewModel> {
        override fun createFromParcel(parcel: Parcel): VenueHighlightViewModel {
            return VenueHighlightViewModel(parcel)
        }

        override fun newArray(size: Int): Array<VenueHighlightViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
