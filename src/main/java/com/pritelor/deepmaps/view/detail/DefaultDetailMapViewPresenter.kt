/*
 * Drives the detail map screen: three view intent streams (venue loading, location and navigation)
 * are each turned by use cases into partial states, merged, and folded by scan into a full
 * DetailState that is rendered on the main thread. Work is subscribed on the io scheduler, and the
 * one subscription is held in a composite that detachView clears. A venue load emits Loading
 * first, then either an error or data enriched with favourite venues and, when requested, a
 * planned navigation.
 */
package com.pritelor.deepmaps.view.detail

import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.pritelor.deepmaps.domain.DeepMapVenueResultDTO
import com.pritelor.deepmaps.domain.LoadMapFromVenueUseCase
import com.pritelor.deepmaps.domain.LoadVenueUseCase
import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.VenueSerialDTO
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.navigation.NavigationUseCase
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.pritelor.deepmaps.view.model.DetailDataViewModel
import com.pritelor.deepmaps.view.model.DetailVenueViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.MapLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.model.VenueHighlightViewModel
import com.pritelor.deepmaps.view.state.DetailState
import com.pritelor.deepmaps.view.state.PartialDetailState

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

class DefaultDetailMapViewPresenter(
  private val loadMapFromVenueUseCase: LoadMapFromVenueUseCase,
  private val loadVenueUseCase: LoadVenueUseCase,
  private val navigationUseCase: NavigationUseCase,
  private val findMeUseCase: FindMeUseCase,
  private val config: DeepMapConfig
) : DetailMapViewPresenter() {

  /**
   * Holds the subscription made in bindIntents; it is cleared rather than disposed on detach, so a
   * later bindIntents can add to it again.
   */
  private val disposables = CompositeDisposable()

  override fun detachView() {
    super.detachView()
    disposables.clear()
  }

  /**
   * Does nothing if no view is attached. Each partial state reduces the previous full state,
   * starting from initialState, and distinctUntilChanged drops states equal to the last one
   * rendered. An error from any of the three streams ends the whole subscription and renders a new
   * DetailState built from just that error.
   */
  override fun bindIntents(initialState: DetailState) {
    view?.run {
      disposables.add(Observable.merge(
          loadVenueIntent(),
          receiveLocationIntent(),
          navigateIntent()
      )
          .scan(initialState) { state, partialState ->
            partialState.reduce(state)
          }
          .distinctUntilChanged()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            // The view is read again at delivery time because it may have been detached since
            // binding.
            view?.render(it)
          }, { e ->
            view?.render(DetailState(error = e))
          }))
    }
  }

  /**
   * flatMap lets overlapping navigation requests all complete. Each result fills only the
   * navigation field of an otherwise default data model.
   */
  private fun DetailMapView.navigateIntent(): Observable<PartialDetailState> =
      navigationIntent()
          .flatMap { navigationViewModel ->
            navigationUseCase.resolveNavigation(navigationViewModel)
                .map { PartialDetailState.Data(DetailDataViewModel(
                    navigation = it
                )) as PartialDetailState }
                .toObservable()
          }

  /**
   * switchMap drops the previous location stream whenever a new find-me intent arrives. Failures
   * are mapped to Data states carrying the reason, so location errors never end the merged stream.
   */
  private fun DetailMapView.receiveLocationIntent(): Observable<PartialDetailState> =
      findMeIntent()
          .switchMap { findMe ->
            (if (findMe.userTriggered) {
              // A user-triggered request takes a single location, converted to a Flowable so both
              // branches have the same type; otherwise locations keep coming from getLocation.
              findMeUseCase.getSingleLocation()
                  .toFlowable()
            } else {
              findMeUseCase.getLocation()
            })
                .map { result ->
                  when (result) {
                    is LocationResultDTO.Success -> PartialDetailState.Data(
                        DetailDataViewModel(
                            location = MapLocationViewModel(result.location.location,
                                result.location.level,
                                findMe.userTriggered))
                    )
                    is LocationResultDTO.Error -> PartialDetailState.Data(
                        DetailDataViewModel(
                            location = MapLocationViewModel(error = result.reason)))
                  }
                }
                .toObservable()
          }

  /**
   * Every requested venue first emits Loading, then loads its map. A failed load becomes an Error
   * partial state instead of terminating the stream.
   */
  private fun DetailMapView.loadVenueIntent(): Observable<PartialDetailState> =
      loadingIntent().flatMap { venue ->
        loadMapFromVenueUseCase.loadMapFromVenue(VenueSerialDTO(venue.venueSerial))
            .flatMap { result ->
              when (result) {
                is DeepMapVenueResultDTO.Success -> loadStateWithFavoriteVenues(result, venue)
                is DeepMapVenueResultDTO.Error -> Single.just(
                    PartialDetailState.Error(result.reason) as PartialDetailState)
              }
            }
            .toObservable()
            .startWith(PartialDetailState.Loading())
      }

  /**
   * Builds the data model from the loaded venue, then fetches the favourites for its map region; a
   * failed favourites lookup yields an empty highlight list, not an error. If the venue asks to
   * navigate, a planning navigation to it is resolved and attached before emitting.
   */
  private fun loadStateWithFavoriteVenues(success: DeepMapVenueResultDTO.Success,
                                          venue: DetailVenueViewModel): Single<PartialDetailState.Data> {
    val dataModel = DetailDataViewModel(
        map = success.map,
        mapRegionId = success.mapRegion.id,
        originalSerial = success.venue.originalSerial,
        title = success.venue.name(),
        reload = true,
        venueInfo = DataObjectInfo(success.venue)
    )

    // Zipping with a just-Single pairs the favourites result with the prepared model, which is
    // then changed in place through apply.
    return loadVenueUseCase.loadFavoritedVenuesForMapRegion(MapRegionDTO(success.mapRegion.id))
        .zipWith(Single.just(dataModel))
        .map { (result, m) ->
          return@map m.apply {
            this.venueHighlightViewModel = VenueHighlightViewModel(
                when (result) {
                  is VenueListResultDTO.Success -> result.venues
                  is VenueListResultDTO.Error -> listOf()
                },
                true
            )
          }
        }
        .flatMap { m ->
          if (venue.navigate) {
            // The destination is the loaded venue; the origin is the user's location only when
            // config enables find-my-location, otherwise null.
            val navigationViewModel = NavigationViewModel(
                toLocation = NavigationLocationViewModel(
                    title = success.venue.name(),
                    originalSerial = success.venue.originalSerial
                ),
                fromLocation = if (config.isFindMyLocationEnabled()) {
                  NavigationLocationViewModel(
                      isUserLoc = true
                  )
                } else {
                  null
                },
                state = NavigationState.PLANNING
            )
            return@flatMap navigationUseCase.resolveNavigation(navigationViewModel)
                .map { navigationModel ->
                  return@map m.apply {
                    this.navigation = navigationModel
                  }
                }
                .map { PartialDetailState.Data(it) }
          } else {
            return@flatMap Single.just(PartialDetailState.Data(m))
          }
        }
  }

}
