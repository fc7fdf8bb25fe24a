/*
 * Bundles the state a map view is drawn from and passes it through a Parcel in a fixed field
 * order. Each nullable nested model and the level are written as a presence int, 1 followed by the
 * contents or 0 alone. The Parcel constructor reads them back in that order and delegates to each
 * nested CREATOR. The two sides must stay in step, because a mismatch shifts every later read.
 */
package com.pritelor.deepmaps.view.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.prisaza.dm.android.utils.DeepMap

@SuppressLint("ParcelCreator")
data class MapDataViewModel(
        var map: DeepMap? = null,
        var centerModel: CenterViewModel? = null,
        var level: Int? = null,
        var venueHighlightViewModel: VenueHighlightViewModel? = null,
        var venueModel: MapVenueViewModel? = null,
        var reload: Boolean = false,
        var location: MapLocationViewModel? = null,
        var navigation: NavigationViewModel? = null) : Parcelable {
    /**
     * Example: level 3 is written as 1 then 3, so the read sees 1 and takes 3; a null level writes
     * only 0, and the next int read belongs to the highlight flag.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(MapDataViewModel::class.java.classLoader),
            if (parcel.readInt() != 0) CenterViewModel.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) VenueHighlightViewModel.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) MapVenueViewModel.CREATOR.createFromParcel(parcel) else null,
            parcel.readInt() != 0,
            if (parcel.readInt() != 0) MapLocationViewModel.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) NavigationViewModel.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(map, flags)
        centerModel?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // Inside apply, this is the Int level, not the view model.
        level?.apply {
            parcel.writeInt(1)
            parcel.writeInt(this)
        } ?: parcel.writeInt(0)
        venueHighlightViewModel?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        venueModel?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // reload has no presence flag; it is always written as 1 or 0.
        parcel.writeInt(if (reload) 1 else 0)
        location?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        navigation?.apply {
            parcel.writeInt(1)
            writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapDataViewModel> {
        override fun createFromParcel(parcel: Parcel): MapDataViewModel {
            return MapDataViewModel(parcel)
        }

        override fun newArray(size: Int): Array<MapDataViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
