/*
 * Holds one snapshot of the detail screen as a loading flag, optional data and optional error, and
 * passes it through a Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: the loading int, a presence int for data, the data itself, then the
 * error as a Serializable. equals and hashCode cover all three fields, so two snapshots with equal
 * contents count as the same state.
 */
package com.pritelor.deepmaps.view.state

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.view.model.DetailDataViewModel

class DetailState(
    val loading: Boolean = false,
    val data: DetailDataViewModel? = null,
    val error: Throwable? = null
) : Parcelable {

    /**
     * Reads back what writeToParcel wrote; a 0 marker means data was null and no data bytes follow
     * it in the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) DetailDataViewModel.CREATOR.createFromParcel(parcel) as DetailDataViewModel else null,
        parcel.readSerializable() as Throwable?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (loading) 1 else 0)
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
        if (other !is DetailState) return false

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
        return "DetailState(loading=$loading, data=$data, error=$error)"
    }

    companion object CREATOR : Parcelable.Creator<DetailState> {

        override fun createFromParcel(source: Parcel): DetailState {
            return DetailState(source)
        }

        override fun newArray(size: Int): Array<out DetailState?> {
            return arrayOfNulls(size)
        }
    }


}
