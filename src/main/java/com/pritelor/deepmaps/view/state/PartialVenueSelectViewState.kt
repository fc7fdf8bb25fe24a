/*
 * Maps venue-selection events to the next VenueSelectViewState. Loading and error replace the
 * previous state, while data keeps the previous venue list when the new data has none.
 */
package com.pritelor.deepmaps.view.state

import com.pritelor.deepmaps.view.model.VenueSelectViewModel
import com.pritelor.deepmaps.view.venue.VenueSelectViewState

sealed class PartialVenueSelectViewState {

    abstract fun reduce(previousState: VenueSelectViewState): VenueSelectViewState

    class Loading : PartialVenueSelectViewState() {
        override fun reduce(previousState: VenueSelectViewState): VenueSelectViewState {
            return VenueSelectViewState(loading = true)
        }
    }

    class Error(private val reason: Throwable) : PartialVenueSelectViewState() {
        override fun reduce(previousState: VenueSelectViewState): VenueSelectViewState {
            return VenueSelectViewState(error = reason)
        }
    }

    class Data(private val data: VenueSelectViewModel) : PartialVenueSelectViewState() {
        override fun reduce(previousState: VenueSelectViewState): VenueSelectViewState {
            // Uses copy, so the incoming data object is left unchanged, unlike in the map and
            // detail reducers; if both lists are null, venueList stays null.
            return VenueSelectViewState(data = data.copy(venueList = data.venueList
                ?: previousState.data?.venueList))
        }
    }
}
