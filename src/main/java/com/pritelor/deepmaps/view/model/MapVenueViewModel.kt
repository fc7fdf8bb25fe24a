package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable
import com.selbero.azimov.model.Venue
import kotlinx.android.parcel.Parceler

data class MapVenueViewModel(val featureId: Long,
                             val venue: Venue? = null,
                             val pan: Boolean = true) : Parcelable {

    // The parcelize compiler plugin does not load into this build's kotlinc, so the Parcelable
    // members hand on to the companion's Parceler themselves, as the plugin's code would.
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(Companion) { write(parcel, flags) }

    override fun describeContents(): Int = 0

    /**
     * The Parceler writes and reads the fields, so write and create must keep the same field
     * order.
     */
    companion object : Parceler<MapVenueViewModel> {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MapVenueViewModel> {
            override fun createFromParcel(parcel: Parcel): MapVenueViewModel = create(parcel)

            override fun newArray(size: Int): Array<MapVenueViewModel?> = arrayOfNulls(size)
        }

        override fun MapVenueViewModel.write(parcel: Parcel, flags: Int) {
            parcel.writeLong(featureId)
            // -1 marks a missing venue
            parcel.writeLong(venue?.objectId ?: -1)
            parcel.writeByte(if (pan) 1 else 0)
        }

        /**
         * Only the venue's objectId is stored, so the Venue is rebuilt from that id.
         */
        override fun create(parcel: Parcel): MapVenueViewModel {
            val id = parcel.readLong()
            val venueId = parcel.readLong()
            val pan  = parcel.readByte() == 1.toByte()

            val venue: Venue? = if (venueId != -1L) Venue(venueId) else null
            venue?.name()

            return MapVenueViewModel(id, venue, pan)
        }
    }
}
