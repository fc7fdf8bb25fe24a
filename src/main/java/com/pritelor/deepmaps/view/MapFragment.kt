/*
 * Shows one indoor map region and acts as the MVP view of its presenter. Widget events go into Rx
 * subjects, the presenter reads them through the observe methods, and it sends back a MapViewState
 * through renderState. onCreate resolves the screen component before super creates the presenter.
 * onViewCreated wires the widgets, and onActivityCreated binds the presenter to the saved or
 * initial state and then emits the region to load. The map view gets every lifecycle call in turn,
 * and the last rendered state drives the centre button and is saved with the fragment.
 */
package com.pritelor.deepmaps.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.DeepMapMapCreator
import com.pritelor.deepmaps.DeepMapScreenComponent
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.hideLogos
import com.pritelor.deepmaps.view.model.CenterViewModel
import com.pritelor.deepmaps.view.model.DeepMapVenue
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.MapDataViewModel
import com.pritelor.deepmaps.view.model.MapFeatureViewModel
import com.pritelor.deepmaps.view.model.MapLevelViewModel
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.navigation.LocationErrorHandler
import com.pritelor.deepmaps.view.state.MapViewState
import com.pritelor.deepmaps.view.widget.DeepMapEmptyView
import com.pritelor.deepmaps.view.widget.LevelSelector
import com.pritelor.deepmaps.view.widget.VenueInfoView
import com.pritelor.screen.map.MapComponent
import com.selbero.azimov.model.Venue
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import com.prisaza.dm.android.mapsdk.MapView as DeepMapView

/**
 * The indoor map of one map region (route "/deepmap"; the region serial comes in the arguments,
 * or the nav, under the screen component's regionIdKey): floors, centre, find me, and a card for
 * the tapped venue whose buttons open its route on the full map or its detail page.
 */
open class MapFragment : MVPAzimovFragmentImpl<MapView, MapViewPresenter>(), MapView {

    /**
     * Taken from the map component's creator registry in onCreate, and must be set before
     * createPresenter runs.
     */
    private lateinit var deepMapScreenComponent: DeepMapScreenComponent
    private lateinit var config: DeepMapConfig

    /**
     * The map SDK's view, which gets each fragment lifecycle call from onCreate through onDestroy.
     */
    private lateinit var mapView: DeepMapView
    private lateinit var emptyView: DeepMapEmptyView
    private lateinit var levelSelector: LevelSelector
    private lateinit var venueInfoView: VenueInfoView
    private lateinit var locationErrorHandler: LocationErrorHandler

    /**
     * Holds the widget subscriptions; clear in onDestroyView ends them but keeps the container
     * usable for the next view.
     */
    private val disposables = CompositeDisposable()

    /**
     * The region to load is kept, so the presenter still gets it when it subscribes later.
     */
    private val regions = BehaviorSubject.create<MapRegionViewModel>()
    /**
     * A PublishSubject drops events sent while nothing subscribes, unlike regions.
     */
    private val regionSelections = PublishSubject.create<MapRegionViewModel>()
    private val centers = PublishSubject.create<CenterViewModel>()
    private val features = PublishSubject.create<MapFeatureViewModel>()
    private val levels = PublishSubject.create<MapLevelViewModel>()
    private val findMe = PublishSubject.create<FindMeViewModel>()

    /** The last state rendered, saved with the fragment. */
    private var state = MapViewState(loading = true)

    /**
     * The registry entry under DeepMapMapCreator's class name is cast to that type, so a different
     * type there throws ClassCastException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The screen component and config are read by createPresenter, which super.onCreate calls.
        deepMapScreenComponent = (Product.getInstance().getScreenComponent(MapComponent::class.java)
            .mapCreatorRegistry.get(DeepMapMapCreator::class.java.name) as DeepMapMapCreator).deepMapScreenComponent
        config = deepMapScreenComponent.deepMapConfig
        super.onCreate(savedInstanceState)
    }

    /**
     * Reads the lateinit component and config that onCreate set, then passes four use cases, the
     * config and the analytics tracker to the presenter.
     */
    override fun createPresenter(): MapViewPresenter {
        val component = deepMapScreenComponent.deepMapComponent
        return DefaultMapViewPresenter(
            component.loadMapUseCase,
            component.loadVenueUseCase,
            component.findMeUseCase,
            component.navigationUseCase,
            config,
            Product.getInstance().getAppComponent(AnalyticsComponent::class.java).trackUseCase
        )
    }

    /**
     * The fragment itself is the view the presenter renders into.
     */
    override fun createMvpView(): MapView = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deep_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapView = view.findViewById(R.id.map_view)
        mapView.onCreate(savedInstanceState)
        if (!config.isShowLogo()) mapView.hideLogos()
        // Each tapped map feature sends its id and original serial to the presenter.
        mapView.setFeatureClickDelegate { featureId, originalSerial -> features.onNext(MapFeatureViewModel(featureId, originalSerial)) }

        emptyView = view.findViewById<DeepMapEmptyView>(R.id.ev_map).apply {
            bind(config, false)
            // The retry button loads the region again.
            disposables.add(buttonObservable.subscribe { regions.value?.let { regions.onNext(it) } })
        }

        levelSelector = view.findViewById<LevelSelector>(R.id.level_selector).apply {
            bind(config)
            // Each level picked in the selector goes to the presenter as a level change.
            disposables.add(observable.subscribe { levels.onNext(MapLevelViewModel(it)) })
        }

        venueInfoView = view.findViewById<VenueInfoView>(R.id.venue_info_view).apply {
            bind(config)
            // Directions open the venue's route on the full map; info opens its detail page.
            disposables.add(navObservable.subscribe { venue ->
                val nav = Nav(deepMapScreenComponent.fullMapRoute, venue)
                // The flag is merged into the bundle of the full map nav, so that nav carries
                // navigate=true.
                nav.mergeBundle(Bundle().apply { putBoolean("navigate", true) })
                ReplaceInfoUtil.dispatchNav(nav, true)
            })
            disposables.add(infoObservable.subscribe { venue -> ReplaceInfoUtil.dispatchNav(Nav(venue), true) })
        }

        view.findViewById<FloatingActionButton>(R.id.iv_center).apply {
            visibility = if (config.isCenterButtonEnabled()) View.VISIBLE else View.GONE
            contentDescription = config.getCenterButtonText()
            // Uses the last rendered data, so a tap before any map data arrives does nothing; the
            // centre is sent with pan set to true.
            setOnClickListener { state.data?.centerModel?.let { centers.onNext(CenterViewModel(it.centerIds, true)) } }
        }

        view.findViewById<FloatingActionButton>(R.id.iv_find_me).apply {
            visibility = if (config.isFindMyLocationEnabled()) View.VISIBLE else View.GONE
            contentDescription = config.getFindMeTitle()
            // Sends the map's current level, so the presenter knows which floor is shown.
            setOnClickListener { findMe.onNext(FindMeViewModel(true, currentFloor = mapView.level)) }
        }

        // Created last; configMap and onRequestPermissionsResult both use it.
        locationErrorHandler = LocationErrorHandler(this, config)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A restored state is rendered again; a new screen starts loading its region.
        state = savedInstanceState?.getParcelable(EXTRA_CURRENT_STATE) ?: MapViewState(loading = true)
        // Binds the saved state, or a new loading state, before the region is emitted.
        presenter.bindIntents(state)

        // Arguments count only if the value there is a Long: 42L gives 42, but an Int 42 fails the
        // as? cast and falls back to the nav's int parameter, and 0 is used when neither is
        // present.
        val regionId = arguments?.get(deepMapScreenComponent.regionIdKey) as? Long
            ?: nav?.getIntParam(deepMapScreenComponent.regionIdKey, 0)?.toLong() ?: 0L
        // Emitted on every onActivityCreated, a restored screen included.
        regions.onNext(MapRegionViewModel(regionId))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The state is saved under EXTRA_CURRENT_STATE, which onActivityCreated reads back.
        outState.putParcelable(EXTRA_CURRENT_STATE, state)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // Favourites may have changed elsewhere: highlight the region's venues again.
        regions.value?.let { regionSelections.onNext(it) }
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
        super.onLowMemory()
    }

    override fun onDestroyView() {
        // The map is destroyed with the view, not with the fragment, and the widget subscriptions
        // end at the same time.
        mapView.onDestroy()
        disposables.clear()
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The handler gets only the request code and the results, not the permission names.
        locationErrorHandler.onRequestPermissionsResult(requestCode, grantResults)
    }

    // ---- MapView intents: observed on the io scheduler, so the presenter works off the main thread

    override fun observeRegions(): Observable<MapRegionViewModel> = regions.observeOn(Schedulers.io())

    override fun observeRegionSelections(): Observable<MapRegionViewModel> = regionSelections.observeOn(Schedulers.io())

    override fun observeCenterChanges(): Observable<CenterViewModel> = centers.observeOn(Schedulers.io())

    override fun observeFeatureSelections(): Observable<MapFeatureViewModel> = features.observeOn(Schedulers.io())

    override fun observeLevelChanges(): Observable<MapLevelViewModel> = levels.observeOn(Schedulers.io())

    /** Routes are planned on the full map, which the venue card opens. */
    override fun observeNavigationRequests(): Observable<NavigationViewModel> = Observable.never()

    override fun observeFindMeRequests(): Observable<FindMeViewModel> = findMe.observeOn(Schedulers.io())

    /**
     * The branches are checked in order, so loading wins over data and data wins over error; a
     * state with none of the three changes only the saved state.
     */
    override fun renderState(mapViewState: MapViewState) {
        // Kept before any branch, even while loading, so the centre button and onSaveInstanceState
        // use the latest state.
        state = mapViewState
        val data = mapViewState.data
        val error = mapViewState.error
        if (mapViewState.loading) {
            mapView.visibility = View.GONE
            venueInfoView.visibility = View.GONE
            emptyView.initProgress()
        } else if (data != null) {
            emptyView.visibility = View.GONE
            mapView.visibility = View.VISIBLE
            // Set on every render, so configMap runs with this data when the map is ready. On
            // reload, setData loads the new map and the setup waits for that delegate. Otherwise
            // the setup runs at once if the native map is already up.
            mapView.setReadyDelegate { configMap(data) }
            if (data.reload) {
                mapView.setData(data.map)
            } else if (mapView.isNativeInitialized) {
                configMap(data)
            }
        } else if (error != null) {
            mapView.visibility = View.GONE
            venueInfoView.visibility = View.GONE
            emptyView.setError(error)
        }
    }

    /**
     * Applies the state to the loaded map: 3D mode on a new map, level, centre, highlighted
     * favourites, the user's location and the tapped venue's card.
     */
    private fun configMap(data: MapDataViewModel) {
        // Only a newly loaded map gets the configured 3D mode; renders of the same map leave the
        // mode as it is.
        if (data.reload) {
            mapView.set3DMode(config.is3dModeEnabled(), false)
        }

        data.level?.let {
            mapView.level = it
            // The selector's levels come from the map after the level is set, and then it marks
            // the same level.
            levelSelector.setLevels(mapView.levels)
            levelSelector.selectedLevel = it
        }

        // Runs only when pan is true; a serial the locator can't resolve gives 0 and is skipped,
        // and each one found moves the map to it in turn.
        data.centerModel?.takeIf { it.pan }?.centerIds?.forEach { originalSerial ->
            val featureId = mapView.locator.getFeatureIdByOriginalSerial(originalSerial)
            if (featureId != 0L) mapView.moveToFeature(featureId, true)
        }

        // Venues that are no longer favourites are unhighlighted, so a highlight removed elsewhere
        // goes away on this render.
        data.venueHighlightViewModel?.takeIf { it.draw }?.venues?.forEach {
            if (it.isFavorite) {
                mapView.highlightFeatureWithOriginalSerial(it.originalSerial)
            } else {
                mapView.unHighlightFeatureWithOriginalSerial(it.originalSerial)
            }
        }

        val location = data.location
        // No fix hides the user's dot, and any error goes to the handler, whose retry sends find
        // me with no floor.
        if (location?.location != null) {
            mapView.updateLocation(location.location)
            // The user's dot shows only on the user's level, when that is known.
            mapView.showUserLocation(location.level == null || location.level == mapView.level)
        } else {
            mapView.showUserLocation(false)
            location?.error?.let { locationErrorHandler.handleError(it) { findMe.onNext(FindMeViewModel(true)) } }
        }

        val venue: Venue? = data.venueModel?.venue
        if (venue != null) {
            // The feature is selected on the map before the card is filled in, and the card shows
            // only when there is a venue.
            data.venueModel?.let { mapView.selectFeatureWithId(it.featureId) }
            venueInfoView.bindVenue(DeepMapVenue(venue), requireActivity())
            venueInfoView.visibility = View.VISIBLE
        } else {
            venueInfoView.visibility = View.GONE
        }
    }

    companion object {
        /**
         * The bundle key of the saved MapViewState.
         */
        private const val EXTRA_CURRENT_STATE = "current_state"
    }
}
