/*
 * Fills in the user's own position while a navigation is being planned. resolveNavigation returns
 * the model unchanged unless it is in PLANNING and one end is flagged isUserLoc. Otherwise it asks
 * findMeUseCase for one location. buildLocationViewModel turns that result into the new end,
 * toLocationError turns it into an optional error, and both feed a new NavigationViewModel. Both
 * helpers read config to decide whether GPS fixes count and which level is the default.
 */
package com.pritelor.deepmaps.domain.navigation

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.data.location.LocationDataSourceType
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.location.error.LocationError
import com.pritelor.deepmaps.domain.location.error.LocationErrorType
import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel

import io.reactivex.Single

class DefaultNavigationUseCase(
    private val config: DeepMapConfig,
    private val findMeUseCase: FindMeUseCase
) : NavigationUseCase {

    /**
     * Convert the user location into a view model to be displayed
     */
    private fun buildLocationViewModel(dto: LocationResultDTO): NavigationLocationViewModel {
        // Order matters here: the GPS-excluding case must come before the general Success case, or
        // GPS fixes would get a position even with GPS disabled. An Error result still yields a
        // user marker, with no location.
        return when {
            // GPS location while GPS is not enabled in the config, so no position is set for the view
            dto is LocationResultDTO.Success && !config.isUseGpsForNavigation() && dto.location.source == LocationDataSourceType.GPS -> NavigationLocationViewModel(
                isUserLoc = true
            )
            // A fix without a level falls back to config.getDefaultLevel().
            dto is LocationResultDTO.Success -> NavigationLocationViewModel(
                location = dto.location.location,
                level = dto.location.level ?: config.getDefaultLevel(),
                isUserLoc = true
            )
            else -> NavigationLocationViewModel(
                isUserLoc = true
            )
        }
    }

    override fun resolveNavigation(navigationViewModel: NavigationViewModel): Single<NavigationViewModel> =
        Single.just(navigationViewModel)
            .flatMap {
                // Models in any other state are emitted as given, with no location request.
                if (it.state != NavigationState.PLANNING) return@flatMap Single.just(it)

                // If neither end is flagged as the user's location, there is nothing to fill in.
                if (!(it.fromLocation?.isUserLoc == true || it.toLocation?.isUserLoc == true))
                    return@flatMap Single.just(it)

                // A failure of this Single propagates to the subscriber instead of becoming the
                // error field.
                findMeUseCase.getSingleLocation()
                    .map { dto ->
                        val newLocation = buildLocationViewModel(dto)

                        val newToLocation = if (it.fromLocation?.isUserLoc == true) newLocation else it.fromLocation
                        val newFromLocation = if (it.toLocation?.isUserLoc == true) newLocation else it.toLocation

                        // The selected step carries over unchanged.
                        NavigationViewModel(
                            newFromLocation,
                            newToLocation,
                            it.state,
                            it.selectedStep,
                            error = toLocationError(dto)
                        )
                    }
            }

    /**
     * Convert the location result into the error shown during navigation,
     * or null when the location could be resolved with a level
     */
    private fun toLocationError(dto: LocationResultDTO): LocationError? {
        // A beacon or GPS not-found error becomes NAVIGATION_NO_BEACON, and other errors pass
        // through as received. A Success without a level becomes NAVIGATION_NO_BEACON_WITH_GPS
        // when GPS is allowed, else NAVIGATION_NO_BEACON, while buildLocationViewModel may still
        // place that fix on the default level.
        return when {
            dto is LocationResultDTO.Error -> {
                dto.reason.let {
                    if (it.type == LocationErrorType.BEACON_LOCATION_NOT_FOUND || it.type == LocationErrorType.GPS_LOCATION_NOT_FOUND) {
                        LocationError(LocationErrorType.NAVIGATION_NO_BEACON)
                    } else {
                        it
                    }
                }
            }
            (dto is LocationResultDTO.Success && dto.location.level == null) ->
                if (config.isUseGpsForNavigation()) {
                    LocationError(LocationErrorType.NAVIGATION_NO_BEACON_WITH_GPS)
                } else {
                    LocationError(LocationErrorType.NAVIGATION_NO_BEACON)
                }
            else -> null
        }
    }
}
