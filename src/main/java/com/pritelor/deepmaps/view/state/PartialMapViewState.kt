/*
 * Reduces loading, error and data events into the next MapViewState, given the previous one.
 * Loading and Error start from an empty state. Data fills gaps in the incoming MapDataViewModel
 * from the previous data, decides whether the map must reload, and resolves which level, venue and
 * navigation to show, mutating the incoming object in place before wrapping it.
 */
package com.pritelor.deepmaps.view.state

import com.pritelor.deepmaps.view.model.CenterViewModel
import com.pritelor.deepmaps.view.model.MapDataViewModel
import com.pritelor.deepmaps.view.model.MapLocationViewModel
import com.pritelor.deepmaps.view.model.MapVenueViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.model.VenueHighlightViewModel

sealed class PartialMapViewState {

    abstract fun reduce(previousState: MapViewState): MapViewState

    class Loading : PartialMapViewState() {
        override fun reduce(previousState: MapViewState): MapViewState {
            return MapViewState(loading = true)
        }
    }

    class Error(private val reason: Throwable) : PartialMapViewState() {
        override fun reduce(previousState: MapViewState): MapViewState {
            return MapViewState(error = reason)
        }
    }

    class Data(private val data: MapDataViewModel) : PartialMapViewState() {
        override fun reduce(previousState: MapViewState): MapViewState {
            val currentMap = data.map
            val previousMap = previousState.data
            if (currentMap == null) {
                data.map = previousMap?.map
                data.reload = false
            } else if (currentMap != previousMap?.map) {
                data.reload = true
            }
            if (data.level == null)
                data.level = previousMap?.level
            previousMap?.centerModel?.let {
                if (data.centerModel == null) data.centerModel = CenterViewModel(it.centerIds, false)
            }
            // The previous venue is restored only when the new location is not panning or the
            // highlights ask to be drawn; otherwise the incoming venueModel is kept.
            previousMap?.venueModel?.let {
                if (data.location?.pan == false || data.venueHighlightViewModel?.draw == true)
                    data.venueModel = MapVenueViewModel(it.featureId, it.venue, false)
            }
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
            // A new location that pans and has a level overrides the level. With no new location,
            // the previous one is carried over and rebuilt with false as its last argument.
            data.location?.let {
                if (it.level != null && it.pan) {
                    data.level = it.level
                }
            } ?: previousState.data?.location?.let {
                data.location = MapLocationViewModel(it.location, it.level, false)
            }
            // A missing navigation is copied from the previous data, CANCEL clears it, and
            // NAVIGATE clears the level, including a level set earlier in this method.
            if (data.navigation == null) previousMap?.navigation?.let {
                data.navigation = NavigationViewModel(it.toLocation, it.fromLocation, it.state, it.selectedStep ?: 0)
            } else if (data.navigation?.state == NavigationState.CANCEL) {
                data.navigation = null
            } else if (data.navigation?.state == NavigationState.NAVIGATE) {
                data.level = null
            }
            // Any navigation hides the selected venue, even one restored from the previous data
            // above.
            if (data.navigation != null) {
                data.venueModel = null
            }
            return MapViewState(data = data)
        }
    }
}
