/*
 * Holds one snapshot of the map screen as a loading flag, optional map data and optional error,
 * and passes it through a Parcel in the same fixed order as DetailState. writeToParcel puts a 1 or
 * 0 marker before the data so the Parcel constructor knows whether a MapDataViewModel follows, and
 * the error goes last through writeSerializable. Value equality over all three fields lets
 * identical snapshots compare equal.
 */
package com.pritelor.deepmaps.view.state

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.view.model.MapDataViewModel

@SuppressLint("ParcelCreator")
class MapViewState(
    val loading: Boolean = false,
    val data: MapDataViewModel? = null,
    val error: Throwable? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) MapDataViewModel.CREATOR.createFromParcel(parcel) as MapDataViewModel else null,
        parcel.readSerializable() as Throwable?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (loading) 1 else 0)
        // The marker int must come before the data; without it the reader could not tell an absent
        // map from the start of the error field.
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeSerializable(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapViewState) return false

        if (loading != other.loading) return false
        if (data != other.data) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (loading) 1 else 0
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MapViewState(loading=$loading, data=$data, error=$error)"
    }

    companion object CREATOR : Parcelable.Creator<MapViewState> {
        override fun createFromParcel(source: Parcel): MapViewState {
            return MapViewState(source)
        }

        override fun newArray(size: Int): Array<out MapViewState?> {
            return arrayOfNulls(size)
        }

    }


}
