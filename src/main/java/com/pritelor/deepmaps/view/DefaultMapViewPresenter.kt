package com.pritelor.deepmaps.view

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.analytics.ChangeFloorTrackEvent
import com.pritelor.deepmaps.analytics.TapCenterButtonTrackEvent
import com.pritelor.deepmaps.analytics.TapFindMeTrackEvent
import com.pritelor.deepmaps.analytics.TapRouteTrackEvent
import com.pritelor.deepmaps.domain.DeepMapResultDTO
import com.pritelor.deepmaps.domain.LoadMapUseCase
import com.pritelor.deepmaps.domain.LoadVenueUseCase
import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.VenueDTO
import com.pritelor.deepmaps.domain.VenueResultDTO
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.location.LocationResultDTO
import com.pritelor.deepmaps.domain.navigation.NavigationUseCase
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.pritelor.deepmaps.view.model.CenterViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.MapDataViewModel
import com.pritelor.deepmaps.view.model.MapLevelViewModel
import com.pritelor.deepmaps.view.model.MapLocationViewModel
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.MapVenueViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.model.VenueHighlightViewModel
import com.pritelor.deepmaps.view.state.MapViewState
import com.pritelor.deepmaps.view.state.PartialMapViewState

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Implementation of MapViewPresenter which composes our [MapView] intents into the [MapViewState]
 */
open class DefaultMapViewPresenter(
    private val loadMapUseCase: LoadMapUseCase,
    private val loadVenueUseCase: LoadVenueUseCase,
    private val findMeUseCase: FindMeUseCase,
    private val navigationUseCase: NavigationUseCase,
    private val config: DeepMapConfig,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase
) : MapViewPresenter() {

    /**
     * Holds the subscription made in bindIntents; detachView releases it. Subclasses may supply
     * their own container.
     */
    protected open val disposables = CompositeDisposable()

    override fun detachView() {
        super.detachView()
        // release all intent subscriptions held by our disposables
        disposables.clear()
    }

    /**
     * scan emits initialState first, so the view renders it as soon as the subscription starts. If
     * the view is null here, nothing is bound.
     */
    override fun bindIntents(initialState: MapViewState) {
        // hook up our view intents to updates on our view state
        view?.let {
            // loading load the map data
            val loadIntent = loadingIntent(it)
            // view update intents
            val centerIntent = centerIntent(it)
            val levelIntent = selectLevelIntent(it)
            val clickIntent = selectFeatureIntent(it)
            val uncloseIntent = venueHighlightingIntent(it)
            // find me intent handles "find me" requests (i.e. the location dot on the maps location "find me" button)
            val findMeIntent = receiveLocationIntent(it)
            // navigation intent handles navigation requests
            val navigationIntent = navigateIntent(it)

            // merge our view intents so they can be composed
            val viewUpdateMerged = Observable.merge(centerIntent, levelIntent, clickIntent, uncloseIntent)

            // merge the location and navigation intents
            val sensorUpdateMerged = Observable.merge(findMeIntent, navigationIntent)

            // compose our intents into an  Observable<MapViewState>
            val disposable = Observable.merge(loadIntent, viewUpdateMerged, sensorUpdateMerged)
                .scan(initialState) { state, partialState ->
                    partialState.reduce(state)
                }
                // filter out events that don't change the state.
                .distinctUntilChanged()
                // Schedulers define what thread/thread pool the calculations of those pieces will be run on
                .subscribeOn(Schedulers.io())
                // Note, that we observe on the the main thread as all updates to the UI happen there
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The view is read at emission time; a state emitted after the view is
                        // gone is dropped.
                        view?.renderState(it)
                    },
                    {
                        // Any error ends the merged stream, so later intents are not reduced until
                        // bindIntents runs again. The view gets a fresh state holding only the
                        // error, and earlier map data is dropped.
                        view?.renderState(MapViewState(error = it))
                    }
                )

            // Holds all subscriptions from the events above.  We can dispose it to unsubscribe from all events at once.
            disposables.add(disposable)
        }
    }


    // ---- View Intents ---------------------------------------------------------------------------------------

    /**
     * Loading starts the intent system by subscribing the view models to the repository data load.
     */
    protected open fun loadingIntent(mapView: MapView): Observable<PartialMapViewState> =
        mapView.observeRegions()
            .flatMap { model ->
                loadMapUseCase.loadMap(MapRegionDTO(model.id))
                    .flatMap { result ->
                        when (result) {
                            is DeepMapResultDTO.Success -> loadRegionState(model, result)
                            is DeepMapResultDTO.Error -> Single.just(PartialMapViewState.Error(result.reason))
                        }
                    }
                    .toObservable()
                    // start our view state to showing our loading indicator
                    .startWith(PartialMapViewState.Loading())
            }

    /**
     * hook up the highlighted exhibit intent to the view model
     */
    protected open fun venueHighlightingIntent(mapView: MapView): Observable<PartialMapViewState> =
        mapView.observeRegionSelections()
            .flatMap { featureClickModel ->
                loadVenueUseCase.loadFavoritedVenuesForMapRegion(MapRegionDTO(featureClickModel.id))
                    // map to partial state
                    .map { result ->
                        when (result) {
                            is VenueListResultDTO.Success -> PartialMapViewState.Data(MapDataViewModel(venueHighlightViewModel = VenueHighlightViewModel(result.venues, true)))
                            is VenueListResultDTO.Error -> PartialMapViewState.Error(result.reason)
                        }
                    }
                    .toObservable()
            }

    protected open fun selectLevelIntent(mapView: MapView): Observable<PartialMapViewState> =
        mapView.observeLevelChanges()
            .doOnNext {
                // Tracking runs before the state update, and an exception thrown here ends the
                // whole merged stream.
                trackLevelChange(it)
            }
            .map {
                // Only the level is set; the reducer keeps the other map data.
                PartialMapViewState.Data(MapDataViewModel(level = it.level))
            }


    /**
     * Hook up the center map intent
     */
    protected open fun centerIntent(mapView: MapView): Observable<PartialMapViewState> =
        mapView.observeCenterChanges()
            .doOnNext {
                // Every center tap is tracked, including taps that leave the state unchanged and
                // are filtered by distinctUntilChanged.
                trackCenterTap()
            }
            .map { centerModel ->
                PartialMapViewState.Data(MapDataViewModel(centerModel = centerModel))
            }

    /**
     * Find me requests ask for the user's location in the map view.
     */
    protected open fun receiveLocationIntent(mapView: MapView): Observable<PartialMapViewState> =
        mapView.observeFindMeRequests()
            .doOnNext {
                // Only user-triggered requests are tracked; automatic location updates are not.
                if (it.userTriggered) {
                    trackFindMe(it)
                }
            }
            // cancel any pending finds if a new one is requested.
            .switchMap { findMe ->
                // call the right location api depending on if this was a user initiated request or not
                (if (findMe.userTriggered)
                    findMeUseCase.getSingleLocation().toFlowable()
                else findMeUseCase.getLocation())
                    // map to partial state
                    .map {
                        // A failed location fix is carried as a location error inside Data, not as
                        // an Error partial state, so the map stays usable. Only user-triggered
                        // fixes set pan.
                        when (it) {
                            is LocationResultDTO.Success -> PartialMapViewState.Data(MapDataViewModel(location = MapLocationViewModel(it.location.location, it.location.level, pan = findMe.userTriggered)))
                            is LocationResultDTO.Error -> PartialMapViewState.Data(MapDataViewModel(location = MapLocationViewModel(error = it.reason)))
                        }
                    }
                    .toObservable()
            }

    /**
     * Navigation requests ask to navigate with the maps built in navigation system.
     */
    protected open fun navigateIntent(mapView: MapView): Observable<PartialMapViewState> =
        mapView.observeNavigationRequests()
            .doOnNext {
                // track on the "tap "navigate"" button
                if (it.userInitiated && it.state == NavigationState.PLANNING) {
                    // Only a user-initiated tap in the PLANNING state counts as a route tap; later
                    // navigation updates are not tracked.
                    trackNavigate(it)
                }
            }
            .flatMap {navigationViewModel ->
                navigationUseCase.resolveNavigation(navigationViewModel)
                    .map {
                        // The navigation result replaces only the navigation field; the reducer
                        // keeps the other fields.
                        PartialMapViewState.Data(MapDataViewModel(navigation = it))
                    }
                    .toObservable()
            }

    /**
     * A failed venue lookup still emits the selected featureId, with pan = false, so the selection
     * is kept without panning. With flatMap, overlapping lookups emit in completion order.
     */
    protected open fun selectFeatureIntent(mapView: MapView): Observable<PartialMapViewState> =
        mapView.observeFeatureSelections()
            .flatMap { feature ->
                // get the venue for the selected feature
                loadVenueUseCase.loadVenue(VenueDTO(feature.originalSerial))
                    .map { result ->
                        when (result) {
                            is VenueResultDTO.Success -> PartialMapViewState.Data(MapDataViewModel(venueModel = MapVenueViewModel(featureId = feature.featureId, venue = result.venue)))
                            is VenueResultDTO.Error -> PartialMapViewState.Data(MapDataViewModel(venueModel = MapVenueViewModel(featureId = feature.featureId, pan = false)))
                        }
                    }
                    .toObservable()
            }

    // ---- Reducers ---------------------------------------------------------------------------------------------


    /**
     * Called when the map has been loaded and we now need to load the current list of exhibits
     */
    private fun loadRegionState(model: MapRegionViewModel, result: DeepMapResultDTO.Success): Single<PartialMapViewState> =
        loadVenueUseCase.loadFavoritedVenuesForMapRegion(MapRegionDTO(model.id))
            // map to new state
            .map {
                // A region load succeeds only if both the map and its venue list load. A venue
                // list error reports Error, and the loaded map is not shown.
                when (it) {
                    is VenueListResultDTO.Success -> PartialMapViewState.Data(
                        MapDataViewModel(
                            map = result.map,
                            centerModel = CenterViewModel(result.mapRegion.centerIds, true),
                            level = config.getDefaultLevel(),
                            venueHighlightViewModel = VenueHighlightViewModel(it.venues, true)
                        )
                    )
                    is VenueListResultDTO.Error -> PartialMapViewState.Error(it.reason)
                }
            }

    protected open fun trackCenterTap() {
        analyticsTrackUseCase.track(TapCenterButtonTrackEvent())
    }

    /**
     * The starting coordinates are cleared from the event data before it is sent, so the user's
     * start point is not recorded.
     */
    protected open fun trackNavigate(navigationViewModel: NavigationViewModel) {
        analyticsTrackUseCase.track(
            TapRouteTrackEvent(navigationViewModel),
            anonymize = {
                it.also { data ->
                    data.clearStartingCoords()
                }
            }
        )
    }

    protected open fun trackLevelChange(mapLevelViewModel: MapLevelViewModel) {
        // Only the level value is recorded for a floor change.
        analyticsTrackUseCase.track(ChangeFloorTrackEvent(mapLevelViewModel.level))
    }

    protected open fun trackFindMe(findMeViewModel: FindMeViewModel) {
        analyticsTrackUseCase.track(
            TapFindMeTrackEvent(findMeViewModel),
            anonymize = {
                it.also {
                    // The coordinates are cleared before sending, so a find-me event records the
                    // tap but not the user's position.
                    it.clearCoords()
                }
            }
        )
    }

}
