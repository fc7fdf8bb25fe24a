/*
 * Parcelable pair of center ids and a pan flag; CREATOR rebuilds it through the Parcel
 * constructor, which must read fields in the order writeToParcel writes them.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable

data class CenterViewModel(val centerIds: List<String>, val pan: Boolean) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList()!!,
            parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(centerIds)
        // The boolean goes out as an int, 1 for true and 0 for false, and the reader treats any
        // nonzero value as true.
        parcel.writeInt(if (pan) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CenterViewModel> {
        override fun createFromParcel(parcel: Parcel): CenterViewModel {
            return CenterViewModel(parcel)
        }

        override fun newArray(size: Int): Array<CenterViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
