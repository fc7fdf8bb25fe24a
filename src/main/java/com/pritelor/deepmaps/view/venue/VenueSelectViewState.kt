/*
 * Holds one screen state for the venue picker: loading, loaded data, or an error. It is Parcelable
 * so the fragment can save it across recreation. writeToParcel and CREATOR must keep the same
 * field order.
 */
package com.pritelor.deepmaps.view.venue

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.view.model.VenueSelectViewModel

data class VenueSelectViewState(
    val loading: Boolean = false,
    val data: VenueSelectViewModel? = null,
    val error: Throwable? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt((if (loading) 1 else 0))
            // A 1 or 0 flag comes before the data, so the reader knows whether the nested
            // VenueSelectViewModel follows.
            if (data != null) {
                writeInt(1)
                data.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }

            // Throwable is Serializable, so a null or any throwable is written this way. The error
            // field is read back with readSerializable.
            writeSerializable(error)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VenueSelectViewState> {
            override fun createFromParcel(parcel: Parcel): VenueSelectViewState {
                // Kotlin evaluates named arguments in the order they are written, so the reads
                // follow the write order: loading flag, data flag and data, then error.
                return VenueSelectViewState(
                    loading = parcel.readInt() != 0,
                    data = if (parcel.readInt() != 0) VenueSelectViewModel.CREATOR.createFromParcel(
                        parcel
                    ) else null,
                    error = parcel.readSerializable() as Throwable?
                )
            }

            override fun newArray(size: Int): Array<out VenueSelectViewState?> {
                return arrayOfNulls(size)
            }


        }
    }
}
