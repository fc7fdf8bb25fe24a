/*
 * Wraps the venue filter text and parcels it as one string.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

class VenueFilterViewModel(val filterText: String) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filterText)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcel needs to
     * rebuild it.
     */
    companion object CREATOR : Parcelable.Creator<VenueFilterViewModel> {
        override fun createFromParcel(parcel: Parcel): VenueFilterViewModel {
            return VenueFilterViewModel(parcel)
        }

        override fun newArray(size: Int): Array<VenueFilterViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
