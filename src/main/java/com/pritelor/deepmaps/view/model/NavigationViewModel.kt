/*
 * Holds a route between two NavigationLocationViewModel endpoints, with a step index, pan flag,
 * error and whether the user started it, and parcels them. Each endpoint and the state are
 * preceded by a 1 or 0 flag so that null survives the round trip.
 */
package com.pritelor.deepmaps.view.model

import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.domain.location.error.LocationError

class NavigationViewModel(val toLocation: NavigationLocationViewModel? = null,
                          val fromLocation: NavigationLocationViewModel? = null,
                          val state: NavigationState? = null,
                          val selectedStep: Int = 0,
                          val pan: Boolean = false,
                          val error: LocationError? = null,
                          val userInitiated: Boolean = false) : Parcelable {

    /**
     * Order must match writeToParcel: toLocation, fromLocation, state, selectedStep, pan, error, userInitiated.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) NavigationLocationViewModel.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) NavigationLocationViewModel.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) NavigationState.valueOf(parcel.readString()) else null,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readParcelable(NavigationViewModel::class.java.classLoader),
            parcel.readInt() != 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The let block ends in a Unit call, never null, so the block after ?: runs only when
        // toLocation is null. The endpoint is written without a class name, matching the
        // constructor's direct createFromParcel.
        toLocation?.let {
            parcel.writeInt(1)
            toLocation.writeToParcel(parcel, 0)
        } ?: {
            parcel.writeInt(0)
        }()

        fromLocation?.let {
            parcel.writeInt(1)
            fromLocation.writeToParcel(parcel, 0)
        } ?: {
            parcel.writeInt(0)
        }()

        state?.let {
            parcel.writeInt(1)
            // The state is stored by name and rebuilt with valueOf, so reading depends on that
            // name still existing in NavigationState.
            parcel.writeString(it.name)
        } ?: {
            parcel.writeInt(0)
        }()

        parcel.writeInt(selectedStep)
        parcel.writeInt((if (pan) 1 else 0))
        parcel.writeParcelable(error, flags)
        parcel.writeInt((if (userInitiated) 1 else 0))
    }

    /**
     * selectedStep and pan are left out, so two models that differ only in step (2 versus 5) or in
     * panning count as the same.
     */
    fun isSameAs(other: NavigationViewModel?): Boolean {
        return other != null
                && toLocation == other.toLocation
                && fromLocation == other.fromLocation
                && state == other.state
                && error == other.error
                && userInitiated == other.userInitiated
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NavigationViewModel> {
        override fun createFromParcel(parcel: Parcel): NavigationViewModel {
            return NavigationViewModel(parcel)
        }

        override fun newArray(size: Int): Array<NavigationViewModel?> {
            return arrayOfNulls(size)
        }
    }

}
