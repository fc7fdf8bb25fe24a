/*
 * Turns each loading, error or data event into the next DetailState by applying reduce to the
 * previous state. Loading and Error throw the previous state away, while Data merges: fields the
 * new data leaves null are filled from the previous data, and reload records whether the map
 * itself changed. Data mutates and returns the same DetailDataViewModel it was built with.
 */
package com.pritelor.deepmaps.view.state

import com.pritelor.deepmaps.view.model.DetailDataViewModel
import com.pritelor.deepmaps.view.model.MapLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.model.VenueHighlightViewModel

sealed class PartialDetailState {

    abstract fun reduce(previousState: DetailState): DetailState

    class Loading : PartialDetailState() {
        override fun reduce(previousState: DetailState): DetailState {
            return DetailState(loading = true)
        }
    }

    class Error(private val reason: Throwable) : PartialDetailState() {
        override fun reduce(previousState: DetailState): DetailState {
            return DetailState(error = reason)
        }
    }

    class Data(private val data: DetailDataViewModel) : PartialDetailState() {
        override fun reduce(previousState: DetailState): DetailState {
            // Example: a map that differs from the previous one sets reload to true; a null map
            // keeps the old map with reload false; an equal map leaves reload as it arrived.
            val currentMap = data.map
            val previousMap = previousState.data
            if (currentMap == null) {
                data.map = previousMap?.map
                data.reload = false
            } else if (currentMap != previousMap?.map) {
                data.reload = true
            }
            if (data.mapRegionId == null)
                data.mapRegionId = previousMap?.mapRegionId
            if (data.originalSerial == null)
                data.originalSerial = previousMap?.originalSerial
            if (data.venueInfo == null)
                data.venueInfo = previousMap?.venueInfo
            if (data.title == null)
                data.title = previousMap?.title
            // Highlights are merged only when the previous data had some; otherwise the new
            // highlight, if any, stays as given.
            previousMap?.venueHighlightViewModel?.let {
                val current = data.venueHighlightViewModel
                if (current != null) {
                    // previous favourites no longer highlighted are appended as non-favourites
                    val venues = current.venues.plus(it.venues
                        .filter { venue -> venue.isFavorite }
                        .minus(current.venues)
                        .map { venueObject -> venueObject.copy(isFavorite = false) })
                    data.venueHighlightViewModel = VenueHighlightViewModel(venues, true)
                } else data.venueHighlightViewModel = VenueHighlightViewModel(it.venues, data.reload)
            }
            if (data.location == null)
                previousMap?.location?.let { data.location = MapLocationViewModel(it.location, it.level, false) }
            // Missing navigation is copied from the previous data, with a null selectedStep
            // defaulting to 0; a new navigation in the CANCEL state clears navigation instead.
            if (data.navigation == null) previousMap?.navigation?.let {
                data.navigation = NavigationViewModel(it.toLocation, it.fromLocation, it.state, it.selectedStep ?: 0)
            } else if (data.navigation?.state == NavigationState.CANCEL) {
                data.navigation = null
            }
            return DetailState(data = data)
        }
    }
}
