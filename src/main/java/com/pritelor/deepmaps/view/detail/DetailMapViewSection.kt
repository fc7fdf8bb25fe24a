/*
 * Shows an embedded map of the current data object inside a details screen. createSectionView must
 * run first: it resolves the config and screen component, inflates the layout, wires the buttons,
 * builds and binds the presenter with an initial loading state, then calls loadVenue. loadVenue
 * converts the data object to a Venue off the main thread and pushes it into venueSubject. The
 * three intents are that subject and two others, each observed on the io scheduler, and render
 * turns each DetailState into the empty view, an error, or the map. Lifecycle callbacks are
 * forwarded to the map only once it exists, and onDestroy clears every held subscription.
 */
package com.pritelor.deepmaps.view.detail

import android.content.res.ColorStateList
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.DeepMapMapCreator
import com.pritelor.deepmaps.DeepMapScreenComponent
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.analytics.DataObjectInfo
import com.pritelor.deepmaps.analytics.TapMapFromDetailsTrackEvent
import com.pritelor.deepmaps.hideLogos
import com.pritelor.deepmaps.view.model.DetailDataViewModel
import com.pritelor.deepmaps.view.model.DetailVenueViewModel
import com.pritelor.deepmaps.view.model.FindMeViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.state.DetailState
import com.pritelor.deepmaps.view.widget.DeepMapEmptyView
import com.pritelor.screen.map.MapComponent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisaza.dm.android.mapsdk.MapView
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.interfaces.LifeCycleObserver
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.util.DataObjectUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class DetailMapViewSection(sectionInfo: Cursor, detailsView: DetailsView, dataObject: DataObject) :
        DetailsSectionImpl(sectionInfo, detailsView, dataObject), DetailMapView, LifeCycleObserver {

    private lateinit var presenter: DetailMapViewPresenter

    private lateinit var mapView: MapView
    private lateinit var emptyView: DeepMapEmptyView

    /**
     * BehaviorSubjects replay their latest value to a new subscriber, so a venue pushed before the
     * intent stream is subscribed still arrives.
     */
    private val venueSubject = BehaviorSubject.create<DetailVenueViewModel>()
    private val findMeSubject = BehaviorSubject.create<FindMeViewModel>()
    private val navigateSubject = BehaviorSubject.create<NavigationViewModel>()
    private lateinit var analyticsTrackUseCase: AnalyticsTrackUseCase
    private lateinit var screenComponent: DeepMapScreenComponent
    private lateinit var navigateButton: FloatingActionButton
    private lateinit var config: DeepMapConfig
    /**
     * Holds the empty-view button subscription and one subscription per loadVenue call; clear() in
     * onDestroy cancels them but leaves the container usable.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Create the map presenter
     */
    private fun createPresenter(): DetailMapViewPresenter {
        // Reads screenComponent and config, so it can only run after createSectionView has
        // assigned them; earlier, the lateinit access throws.
        val loadMapForVenue = screenComponent.deepMapComponent.loadMapFromVenueUseCase
        val loadVenueUseCase = screenComponent.deepMapComponent.loadVenueUseCase
        val navigationUseCase = screenComponent.deepMapComponent.navigationUseCase
        val findMeUseCase = screenComponent.deepMapComponent.findMeUseCase
        return DefaultDetailMapViewPresenter(loadMapForVenue, loadVenueUseCase,
                navigationUseCase, findMeUseCase, config)
    }

    override fun loadingIntent(): Observable<DetailVenueViewModel> {
        // observeOn moves delivery to the io scheduler whatever thread calls onNext; the same
        // holds for the other two intents.
        return venueSubject.observeOn(Schedulers.io())
    }

    override fun findMeIntent(): Observable<FindMeViewModel> {
        return findMeSubject.observeOn(Schedulers.io())
    }

    override fun navigationIntent(): Observable<NavigationViewModel> {
        return navigateSubject.observeOn(Schedulers.io())
    }

    override fun render(state: DetailState) {
        // Loading takes priority over data and error, and data over error; a non-loading state
        // with neither leaves the views as they were.
        if (state.loading) showEmptyState() else {

            val data = state.data
            val error = state.error

            if (data != null) {
                showMap(data)
            } else if (error != null) {
                showError(error)
            }
        }
    }

    /***
     * Show the error view and error message
     * @param throwable the error
     */
    private fun showError(throwable: Throwable) {
        emptyView.setError(throwable)
        // The map and navigate button are hidden so only the empty view's error remains.
        mapView.visibility = View.GONE
        hideNavigateButton()
    }

    /**
     * Show the given data [DetailDataViewModel] for a map
     *
     */
    private fun showMap(model: DetailDataViewModel) {
        emptyView.setVisibility(View.GONE)
        mapView.visibility = View.VISIBLE
        showNavigateButton()
        // The ready delegate is replaced on every call, so whichever model arrives last is the one
        // applied once the map is ready.
        mapView.setReadyDelegate(MapView.ReadyDelegate { applyModelToMap(model) })
        // With reload, new map data is set and the model waits for the ready delegate; without it,
        // the model is applied at once if the native map is up, otherwise it waits for the
        // delegate set above.
        if (model.reload) {
            mapView.data = model.map
        } else {
            // Apply the model right away if the map is already initialized
            if (mapView.isNativeInitialized) {
                applyModelToMap(model)
                return;
            }
        }
    }

    private fun showNavigateButton() {
        // Showing depends on config, but hideNavigateButton hides unconditionally.
        if (config.isNavigationEnabled()) {
            navigateButton.show()
        }
    }

    private fun hideNavigateButton() {
        navigateButton.hide()
    }


    override fun onRestore(bundle: Bundle?) {

    }

    override fun onSave(bundle: Bundle?) {

    }

    override fun createSectionView(parent: ViewGroup?): View {
        // Create the screen component for map
        val mapScreenComponent = Product.getInstance().getScreenComponent(MapComponent::class.java)
        // The cast throws if the registry holds no DeepMapMapCreator under that class name.
        val deepMapCreator = mapScreenComponent.mapCreatorRegistry.get(DeepMapMapCreator::class.java.name) as DeepMapMapCreator
        this.screenComponent = deepMapCreator.deepMapScreenComponent
        this.config = screenComponent.deepMapConfig

        // Grab the analytics use case
        this.analyticsTrackUseCase = (Product.getInstance().getAppComponent(AnalyticsComponent::class.java) as AnalyticsComponent).trackUseCase
        // Create the view, map, and delegates
        // (the section's context is the application context, without the app's AppCompat theme that the button needs)
        val layout = LayoutInflater.from(parent?.context ?: context).inflate(R.layout.section_deep_map, parent, false)
        mapView = layout.findViewById(com.pritelor.deepmaps.R.id.map)
        if (!config.isShowLogo()) {
            mapView.hideLogos()
        }
        emptyView = layout.findViewById(R.id.ev_map)
        emptyView.bind(config, true)
        // The empty view's button retries by converting and emitting the venue again.
        disposables.add(emptyView.buttonObservable.subscribe {
            loadVenue()
        })
        layout.findViewById<View>(R.id.view_expand).setOnClickListener {
            // Opens the full screen map
            analyticsTrackUseCase.track(TapMapFromDetailsTrackEvent(DataObjectInfo(dataObject)))
            // The expand view opens the full map route without the navigate flag, after tracking
            // the tap.
            ReplaceInfoUtil.dispatchNav(Nav(screenComponent.fullMapRoute, dataObject), true)
        }

        navigateButton = layout.findViewById<FloatingActionButton>(R.id.iv_navigate).apply {
            imageTintList = ColorStateList.valueOf(Theme.getColor(this@DetailMapViewSection.context, R.color.deepmaps_venue_info_view_button_icon_color))
            backgroundTintList = ColorStateList.valueOf(Theme.getColor(this@DetailMapViewSection.context, R.color.deepmaps_venue_info_view_background_color))
            // When the floating action item is clicked, send off to the map screen to navigate
            setOnClickListener {
                val nav = Nav(screenComponent.fullMapRoute, dataObject)
                val bundle = Bundle()
                // The "navigate" flag is merged into the Nav bundle so the full map screen
                // receives a request to navigate, unlike the expand view.
                bundle.putBoolean("navigate", true)
                nav.mergeBundle(bundle)
                ReplaceInfoUtil.dispatchNav(nav, true)
            }
        }
        // Create the presenter
        presenter = createPresenter()
        presenter.attachView(this)
        // The presenter starts from a loading state before the first venue is emitted.
        presenter.bindIntents(DetailState(true))
        loadVenue()
        return layout
    }

    private fun loadVenue() {
        // The conversion runs on the io scheduler; each success emits a new venue intent with
        // navigate set to false.
        disposables.add(Single.create<Venue> {
            val venue = DataObjectUtil.toVenue(dataObject);
            it.onSuccess(venue)
        }.subscribeOn(Schedulers.io()).subscribe {
            val venue = it
            venueSubject.onNext(DetailVenueViewModel(venueSerial = venue.objectId, navigate = false))
        })
    }

    override fun onResume() {
        // Lifecycle callbacks can arrive before createSectionView has inflated the map, so each one
        // checks that the map exists first.
        if (::mapView.isInitialized) mapView.onResume()
    }

    override fun onPause() {
        if (::mapView.isInitialized) mapView.onPause()
    }

    override fun onStop() {
        if (::mapView.isInitialized) mapView.onStop()
    }

    override fun handleBack(): Boolean {
        return false
    }

    override fun onSaveInstanceState(bundle: Bundle?) {

    }

    override fun onStart() {
        if (::mapView.isInitialized) mapView.onStart()
    }

    override fun onDestroy() {
        if (::mapView.isInitialized) mapView.onDestroy()
        // Clearing after the map is destroyed stops pending venue loads and the retry button
        // subscription.
        disposables.clear()
    }

    private fun applyModelToMap(model: DetailDataViewModel) {
        if (model.reload) {
            // 3D mode is applied only with freshly loaded map data, when reload is set.
            mapView.set3DMode(config.is3dModeEnabled(), false)
        }
        if (model.pan) {
            // The feature is looked up by its original serial; if none is found, no selection,
            // camera move or level change happens.
            val featureId = mapView.locator.getFeatureIdByOriginalSerial(model.originalSerial)
            val feature = mapView.locator.getFeatureById(featureId)
            if (feature != null) {
                mapView.selectFeatureWithId(featureId)
                mapView.moveToFeature(featureId, false)
                // The level comes from the feature's "level" attribute, parsed as an integer, or 0
                // when the attribute is absent; a non-numeric value throws NumberFormatException.
                mapView.level = feature.getAttributes().get("level")?.let { Integer.parseInt(it) } ?: 0
            }
        }

        model.venueHighlightViewModel?.let {
            if (it.draw) {
                // Only when draw is set, favourites are highlighted and every other listed venue
                // is un-highlighted, so stale highlights are cleared.
                for (venue in it.venues) {
                    if (venue.isFavorite) {
                        mapView.highlightFeatureWithOriginalSerial(venue.originalSerial)
                    } else {
                        mapView.unHighlightFeatureWithOriginalSerial(venue.originalSerial)
                    }
                }
            }
        }

        model.location?.let {
            if (it.location != null) {
                mapView.updateLocation(it.location)
                // The user dot shows when the location's level matches the map level or is
                // unknown: map level 2 with location level 3 hides it, location level null shows
                // it.
                if (mapView.level == it.level || it.level == null) {
                    mapView.showUserLocation(true)
                } else {
                    mapView.showUserLocation(false)
                }
            } else if (it.error != null) {
                mapView.showUserLocation(false)
            }
        } ?: run {
            mapView.showUserLocation(false)
        }

        // With no location in the model and find-my-location enabled, a find-me intent with false
        // is emitted each time a model is applied.
        if (model.location == null && config.isFindMyLocationEnabled()) {
            findMeSubject.onNext(FindMeViewModel(false))
        }
    }

    private fun showEmptyState() {
        // The loading state hides the map and navigate button while the empty view shows progress.
        mapView.visibility = View.GONE
        emptyView.initProgress()
        hideNavigateButton()
    }

}
