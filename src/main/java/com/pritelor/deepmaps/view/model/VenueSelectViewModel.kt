/*
 * Holds an optional venue list and an optional filter string and parcels them, list first.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.data.venue.VenueObject

data class VenueSelectViewModel(val venueList: List<VenueObject>? = null, val filter: String? = null) : Parcelable {

    /**
     * A 0 flag gives a null list. A 1 flag is followed by the count and that many inline venues,
     * so an empty list (1, 0) comes back empty rather than null.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt().let { numVenues ->
                val list = ArrayList<VenueObject>(numVenues)
                for (index in 0 until numVenues) {
                    list.add(VenueObject.createFromParcel(parcel))
                }
                list
            } else null,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The let block ends in forEach, which returns Unit, so the block after ?: runs only for a
        // null venueList.
        venueList?.let {
            parcel.writeInt(1)
            parcel.writeInt(venueList.size)

            venueList.forEach { venue ->
                venue.writeToParcel(parcel, 0)
            }
        } ?: {
            parcel.writeInt(0)
        }()

        parcel.writeString(filter)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VenueSelectViewModel> {
        override fun createFromParcel(parcel: Parcel): VenueSelectViewModel {
            return VenueSelectViewModel(parcel)
        }

        override fun newArray(size: Int): Array<VenueSelectViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
