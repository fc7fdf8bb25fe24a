/*
 * Holds the state a detail view needs, such as map, region, title, highlight, location, navigation
 * and venue info, and moves it through a Parcel. writeToParcel writes each nullable nested model
 * as a presence int, 1 followed by the model's own fields or 0 alone. The Parcel constructor reads
 * the same flags in the same order and hands the parcel to each nested CREATOR. Adding, removing
 * or reordering a field needs matching changes on both sides, or every later read falls out of
 * step.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.prisaza.dm.android.utils.DeepMap

data class DetailDataViewModel(
        var map: DeepMap? = null,
        var mapRegionId: Long? = null,
        var reload: Boolean = false,
        var originalSerial: String? = null,
        var title: String? = null,
        val pan: Boolean = false,
        var venueHighlightViewModel: VenueHighlightViewModel? = null,
        var location: MapLocationViewModel? = null,
        var navigation: NavigationViewModel? = null,
        var venueInfo: DataObjectInfo? = null) : Parcelable {
    /**
     * Arguments are evaluated left to right, so each read here lines up with a write in
     * writeToParcel; for example, a null mapRegionId wrote only 0, so the Long read is skipped and
     * the next int read is reload.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(DetailDataViewModel::class.java.classLoader),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            if (parcel.readInt() != 0) VenueHighlightViewModel.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) MapLocationViewModel.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) NavigationViewModel.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) DataObjectInfo.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(map, flags)
        // apply returns the Long it ran on, so the elvis writes 0 only when mapRegionId is null.
        mapRegionId?.apply {
            parcel.writeInt(1)
            parcel.writeLong(this)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (reload) 1 else 0)
        parcel.writeString(originalSerial)
        parcel.writeString(title)
        parcel.writeInt(if (pan) 1 else 0)
        venueHighlightViewModel?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        location?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        navigation?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        venueInfo?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailDataViewModel> {
        override fun createFromParcel(parcel: Parcel): DetailDataViewModel {
            return DetailDataViewModel(parcel)
        }

        override fun newArray(size: Int): Array<DetailDataViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
