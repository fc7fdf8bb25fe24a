/*
 * Shows one venue on an indoor map and drives navigation between locations, as the view half of a
 * presenter-driven screen. Three BehaviorSubjects (showLoading, findMe, navigate) carry load,
 * locate and navigation events to the presenter as intents. The presenter answers with DetailState
 * values passed to render, which switches between loading, venue and error display. Venue data
 * reaches the MapView through configMap, either at once or through the map's ready delegate.
 * Collaborators are set in onCreate, views in onViewCreated and presenter intents in
 * onActivityCreated, and every lifecycle callback is forwarded to the MapView.
 */
package com.pritelor.deepmaps.view.detail

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.DeepMapMapCreator
import com.pritelor.deepmaps.DeepMapScreenComponent
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.analytics.CollapseDetailsTrackEvent
import com.pritelor.deepmaps.drawRouteWithNavigationViewModel
import com.pritelor.deepmaps.getNavigationLocationViewModelForOriginalSerial
import com.pritelor.deepmaps.hideLogos
import com.pritelor.deepmaps.moveToLocationWithPoints
import com.pritelor.deepmaps.view.model.DetailDataViewModel
import com.pritelor.deepmaps.view.model.DetailVenueViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.navigation.LocationErrorHandler
import com.pritelor.deepmaps.view.state.DetailState
import com.pritelor.deepmaps.view.widget.DeepMapEmptyView
import com.pritelor.deepmaps.view.widget.NavigationView
import com.pritelor.screen.map.MapComponent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisaza.dm.android.mapsdk.MapView
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.Router
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.util.DataObjectUtil
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Implements DetailMapView for the presenter and NavigationView.NavigationMapView, because
 * onViewCreated passes this fragment to navigationView.init so the navigation widget can call
 * showRoute and getRouteInfo.
 */
open class DetailMapFragment : MVPAzimovFragmentImpl<DetailMapView, DetailMapViewPresenter>(), DetailMapView, NavigationView.NavigationMapView {

    /**
     * Resolved in onCreate from the map creator registry; supplies the config, use cases,
     * navigation direction factory and venue picker route.
     */
    private lateinit var deepMapScreenComponent: DeepMapScreenComponent

    private lateinit var config: DeepMapConfig
    private lateinit var analyticsTrackUseCase: AnalyticsTrackUseCase

    private lateinit var mapView: MapView
    private lateinit var navigationView: NavigationView
    private lateinit var emptyView: DeepMapEmptyView
    private lateinit var ivMinimize: FloatingActionButton
    private lateinit var locationErrorHandler: LocationErrorHandler

    /**
     * Holds the reload-button subscription and each load() job; cleared in onDestroyView.
     */
    private val loadDisposables = CompositeDisposable()
    /**
     * Holds only the current location-tap subscription, since configMap clears it before adding a
     * new one, so repeated renders never stack tap handlers.
     */
    private val configDisposables = CompositeDisposable()
    /**
     * BehaviorSubjects keep their latest value, so an event emitted before the presenter
     * subscribes in bindIntents is still delivered once it does.
     */
    private val showLoading = BehaviorSubject.create<DetailVenueViewModel>()
    private val findMe = BehaviorSubject.create<FindMeViewModel>()
    /**
     * Fed both by NavigationView updates and by navigation models re-sent after a location error
     * has been handled in renderDeepMap.
     */
    private val navigate = BehaviorSubject.create<NavigationViewModel>()

    override fun createMvpView(): DetailMapView {
        return asDetailMapView()
    }

    /**
     * Runs after onViewCreated, so views and subjects already exist when intents are bound and
     * load() may emit.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // get view state || create default
        val vs = savedInstanceState?.getParcelable<DetailState>(EXTRA_CURRENT_STATE) ?: DetailState(true)

        // bind intents
        presenter.bindIntents(vs)

        // load map if loading
        if (vs.loading) load()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // check activity result
        if (requestCode == REQUEST_CODE_NAVIGATION
                && resultCode == Activity.RESULT_OK
                && data != null) {

            navigationView.onLocationSelected(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The DeepMapMapCreator is found in the map component's registry under its class name; the
        // cast fails if another creator is stored there.
        val screenComponent = Product.getInstance().getScreenComponent(MapComponent::class.java)
        deepMapScreenComponent = (screenComponent.mapCreatorRegistry.get(DeepMapMapCreator::class.java.name) as DeepMapMapCreator).deepMapScreenComponent

        config = deepMapScreenComponent.deepMapConfig
        analyticsTrackUseCase = (Product.getInstance().getAppComponent(AnalyticsComponent::class.java) as AnalyticsComponent).trackUseCase

        // Fields are assigned before super.onCreate so they are set for whatever it triggers;
        // createPresenter reads both deepMapScreenComponent and config.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map_detail, container, false)
    }

    /**
     * The map is destroyed and both subscription sets cleared before the base view is torn down,
     * so no reload or tap handler fires on a dead view.
     */
    override fun onDestroyView() {
        mapView.onDestroy()
        loadDisposables.clear()
        configDisposables.clear()

        super.onDestroyView()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
        super.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationErrorHandler.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get map view
        mapView = view.findViewById(R.id.map_view)
        // The MapView must receive onCreate with the saved bundle before any other map call in
        // this fragment.
        mapView.onCreate(savedInstanceState)
        if (!config.isShowLogo()) mapView.hideLogos()

        // navigation view
        navigationView = view.findViewById(R.id.navigation_view)

        // init nav view
        navigationView.init(this, deepMapScreenComponent.deepMapComponent.navigationDirectionFactory, config, true)
        // Navigation updates from the widget go straight into navigate and so on to the
        // presenter's navigation intent.
        navigationView.getNavigationUpdateObservable().subscribe(navigate)

        emptyView = view.findViewById<DeepMapEmptyView>(R.id.ev_map).apply emptyView@{
            this@emptyView.bind(config, false)

            // registers for reload
            loadDisposables.add(buttonObservable.subscribe(Consumer { this@DetailMapFragment.load() }))
        }

        // minimize button
        ivMinimize = view.findViewById(R.id.iv_minimize)
        ivMinimize.apply {
            // Icon and background tints come from the theme colors rather than the layout.
            imageTintList = ColorStateList.valueOf(Theme.getColor(this@DetailMapFragment.context, R.color.deepmaps_venue_info_view_button_icon_color))
            backgroundTintList = ColorStateList.valueOf(Theme.getColor(this@DetailMapFragment.context, R.color.deepmaps_venue_info_view_background_color))
        }


        // create location error handler
        locationErrorHandler = LocationErrorHandler(this, config)
    }

    /**
     * All three intents are observed on the io scheduler, so presenter handlers never run on the
     * main thread.
     */
    override fun loadingIntent(): Observable<DetailVenueViewModel> = showLoading.observeOn(Schedulers.io())

    override fun findMeIntent(): Observable<FindMeViewModel> = findMe.observeOn(Schedulers.io())

    override fun navigationIntent(): Observable<NavigationViewModel> = navigate.observeOn(Schedulers.io())

    /**
     * Branches are checked in order: loading wins over data, and data over error; a state with
     * none of them changes nothing.
     */
    override fun render(state: DetailState) {
        // get values from state
        val data = state.data
        val error = state.error

        if (state.loading) {
            // show loading
            hideMap()
        } else if (data != null) {
            // render venue
            renderDeepMap(data)
        } else if (error != null) {
            // show error
            showError(error)
        }
    }

    /**
     * Render the detail venue
     */
    private fun renderDeepMap(data: DetailDataViewModel) {
        // show mapView
        emptyView.visibility = View.GONE
        mapView.visibility = View.VISIBLE

        // close click
        ivMinimize.setOnClickListener {
            // The listener captures this render's data, so the collapse event reports the venue
            // info shown when it was set.
            analyticsTrackUseCase.track(CollapseDetailsTrackEvent(data.venueInfo))
            exitScreen()
        }

        // apply the data once the map is ready
        mapView.setReadyDelegate { configMap(data) }

        // With reload, the map data is replaced and configMap is not called here; otherwise
        // configMap runs at once only if the native map is initialized, leaving the other case to
        // the ready delegate.
        if (data.reload) {
            // set data to map
            mapView.setData(data.map)
        } else if (mapView.isNativeInitialized) {
            configMap(data)
        }

        // handle the data location inside of navigation model if any
        data.navigation?.also { navigationModel ->
            navigationModel.error?.also { error ->
                // handle location error
                locationErrorHandler.handleError(error) {
                    // all good, send to next
                    navigate.onNext(navigationModel)
                }
            }
        }
    }

    /**
     * Built from the loading, venue, navigation and find-me use cases plus the config.
     */
    override fun createPresenter(): DetailMapViewPresenter {
        return DefaultDetailMapViewPresenter(
                deepMapScreenComponent.deepMapComponent.loadMapFromVenueUseCase,
                deepMapScreenComponent.deepMapComponent.loadVenueUseCase,
                deepMapScreenComponent.deepMapComponent.navigationUseCase,
                deepMapScreenComponent.deepMapComponent.findMeUseCase,
                config
        )
    }

    /**
     * Show the route using [points]
     */
    override fun showRoute(points: List<Router.Point>) {
        // Fits the camera around the route points, widening the zoom radius by the configured
        // multiplier.
        mapView.moveToLocationWithPoints(points, config.getZoomRadiusMultiplier())
    }

    /**
     * Apply detail data
     */
    private fun configMap(data: DetailDataViewModel) {
        // handle initial state
        if (data.reload) {
            // 3D mode is applied only with fresh map data, so later renders keep any 3D mode
            // changed in between.
            mapView.set3DMode(config.is3dModeEnabled(), false)
        }

        // check if we should pan or not
        if (data.pan) {
            // The serial is mapped to a feature id; only when that feature exists is it selected,
            // centered and its floor shown. A "level" attribute of "2" sets level 2, and a missing
            // attribute sets level 0.
            val featureId = mapView.locator.getFeatureIdByOriginalSerial(data.originalSerial)
            mapView.locator.getFeatureById(featureId)?.also {
                mapView.selectFeatureWithId(featureId)
                // move to map feature
                mapView.moveToFeature(featureId, false)
                mapView.level = (it.attributes["level"] as String?)?.toInt() ?: 0
            }
        }

        // highlight other stuff
        data.venueHighlightViewModel?.also {
            // When draw is set, favorite venues are highlighted and all others un-highlighted;
            // with draw unset highlights are left as they were.
            if (it.draw) {
                it.venues.forEach { venueObject ->
                    if (venueObject.isFavorite) {
                        mapView.highlightFeatureWithOriginalSerial(venueObject.originalSerial)
                    } else {
                        mapView.unHighlightFeatureWithOriginalSerial(venueObject.originalSerial)
                    }
                }
            }
        }

        // location tap logic
        data.mapRegionId?.also { mapRegionId ->
            configDisposables.clear()
            // A tap on a location field opens the venue picker for the same map region, with isTo
            // telling which end of the route is being chosen.
            configDisposables.add(navigationView.getLocationTapObservable().subscribe(Consumer { isTo -> openNavActivity(isTo, mapRegionId) }))
        }

        // User location is hidden with no location model, shown when a position is present unless
        // its known level differs from the map's (map level 1, user level 2 hides it), and hidden
        // on error; with neither position nor error it is left unchanged.
        val lm = data.location
        if (lm != null) {
            if (lm.location != null) {
                mapView.updateLocation(lm.location)

                val currentLevel = mapView.level
                val myLevel = lm.level

                // check if we are in the same level or not
                if (myLevel != null && currentLevel != myLevel) {
                    // hide location when it is on a different level
                    if (lm.level != null) {
                        mapView.showUserLocation(false)
                    } else {
                        mapView.showUserLocation(true)
                    }
                } else {
                    mapView.showUserLocation(true)
                }
            } else if (lm.error != null) {
                // show no error in location, just hide location
                mapView.showUserLocation(false)
            }
        } else {
            // don't show "my location"
            mapView.showUserLocation(false)
        }

        // navigation handling
        data.navigation?.also { navigationModel ->
            // set navigation
            var toLocation = navigationModel.toLocation
            // An endpoint with a serial but no coordinates is resolved from the map's features by
            // that serial, keeping its title.
            if (toLocation != null && toLocation.originalSerial != null && toLocation.location == null) {
                toLocation = mapView.getNavigationLocationViewModelForOriginalSerial(toLocation.title, toLocation.originalSerial ?: "")
            }

            var fromLocation = navigationModel.fromLocation
            if (fromLocation != null && fromLocation.originalSerial != null && fromLocation.location == null) {
                fromLocation = mapView.getNavigationLocationViewModelForOriginalSerial(fromLocation.title, fromLocation.originalSerial ?: "")
            }

            // A new model is passed so the widget gets the resolved endpoints with the presenter's
            // state, selected step, pan flag and error.
            navigationView.setMapInfo(NavigationViewModel(
                    toLocation,
                    fromLocation,
                    navigationModel.state,
                    navigationModel.selectedStep,
                    navigationModel.pan,
                    navigationModel.error
            ))
        } ?: run {
            // Without a navigation model any drawn route is cancelled and the widget reset.
            mapView.cancelNavigation()
            navigationView.clear()
        }

        // if we don't have location, findMe
        if (data.location == null) {
            // trigger findMe when enabled in config
            if (config.isFindMyLocationEnabled()) {
                // Emitted on every configMap call that lacks a location, so the presenter is asked
                // to locate the user again after each such render.
                findMe.onNext(FindMeViewModel(false))
            }
        }
    }

    private fun showError(e: Throwable) {
        // The empty view takes the error and stays as the only visible content.
        emptyView.setError(e)
        mapView.visibility = View.GONE
    }

    private fun openNavActivity(isTo: Boolean, mapRegionId: Long) {
        // Start NavActivity with appropriate parameters:
        // Title, map region id and direction
        val navIntent = Intent(context, NavActivity::class.java)
                .apply {
                    // The picker route carries region id, direction and title as query parameters;
                    // the picked location returns in onActivityResult under
                    // REQUEST_CODE_NAVIGATION.
                    val uri = Uri.parse("${deepMapScreenComponent.venuePickerRoute}?map_region_id=$mapRegionId&is_to=$isTo&title=${getString(R.string.deepmaps_venue_select_title)}")
                    putExtra(EXTRA_NAVIGATION, uri)
                }

        startActivityForResult(navIntent, REQUEST_CODE_NAVIGATION)
    }

    /**
     * Loads the venue of the current nav and emits it
     */
    private fun load() {
        // Does nothing without a nav; otherwise the data object is converted to a Venue on io and
        // its id emitted with the navigate parameter, which defaults to false.
        nav?.let { nav ->
            this.loadDisposables.add(Single.create<Venue> { it.onSuccess(DataObjectUtil.toVenue(nav.dataObject)) }
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { venue ->
                        showLoading.onNext(
                                DetailVenueViewModel(
                                        venue.objectId,
                                        nav.getBoolParam(PARAM_NAVIGATE, false)
                                )
                        )
                    })
            )
        }
    }

    /**
     * Hide the map and set in loading mode
     */
    private fun hideMap() {
        // The empty view shows progress while the map is hidden until data or an error arrives.
        mapView.visibility = View.GONE
        emptyView.initProgress()
    }

    /**
     * Exit the screen
     */
    private fun exitScreen() {
        // In tablet landscape this fragment's back stack entry is popped; elsewhere the hosting
        // activity is finished.
        if (Util.isTabletLandscape()) {
            fragmentManager?.popBackStack()
        } else {
            activity?.finish()
        }
    }

    override fun getRouteInfo(navigationViewModel: NavigationViewModel?): MapRouteInfo? {
        // A null model yields null; otherwise the route is drawn on the map and its info returned.
        return navigationViewModel?.let { mapView.drawRouteWithNavigationViewModel(it) }
    }

    protected fun asDetailMapView(): DetailMapView {
        // Used by createMvpView to hand this fragment to the base class as its view.
        return this
    }

    companion object {
        /**
         * Request code matched in onActivityResult for the venue picker result.
         */
        private const val REQUEST_CODE_NAVIGATION = 29
        /**
         * Bundle key read in onActivityCreated for the saved DetailState.
         */
        private const val EXTRA_CURRENT_STATE = "current_state"
        /**
         * Intent extra holding the picker URI for NavActivity.
         */
        private const val EXTRA_NAVIGATION = "navigation"
        /**
         * Nav parameter read in load() to decide whether navigation starts with the venue.
         */
        private const val PARAM_NAVIGATE = "navigate"
    }

}
