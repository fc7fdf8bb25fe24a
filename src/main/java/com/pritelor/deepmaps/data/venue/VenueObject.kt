/*
 * Carries one venue row and its favorite flag, and lets it be passed between Android components as
 * a Parcelable.
 */
package com.pritelor.deepmaps.data.venue

import android.os.Parcel
import android.os.Parcelable

/**
 * @param original_serial this is the original `serial`
 */
data class VenueObject(
    val id: String,
    val originalSerial: String,
    val name: String,
    val subtitle: String,
    val imageUrl: String?,
    val isFavorite: Boolean
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel; isFavorite is written as
     * 1 or 0, and any non-zero value reads back as true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(originalSerial)
        parcel.writeString(name)
        parcel.writeString(subtitle)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (isFavorite) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VenueObject> {
        /**
         * The first four strings are asserted non-null to match the non-null properties; only
         * imageUrl may read back as null.
         */
        override fun createFromParcel(parcel: Parcel): VenueObject {
            return VenueObject(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<VenueObject?> {
            return arrayOfNulls(size)
        }
    }
}
