/*
 * Wires the deep map use cases to their repositories, data sources and location sources, and
 * builds each object lazily on first access. One venueRepository backs venue loading, the venue
 * selector and map loading from a venue. Navigation reuses findMeUseCase, and map loading from a
 * venue reuses loadMapUseCase, so each shared object exists once per component. Because every
 * property is lazy, the order of declaration does not matter, and loadMapUseCase can refer to
 * properties declared below it.
 */
package com.pritelor.deepmaps

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.deepmaps.data.DefaultDeepMapRepository
import com.pritelor.deepmaps.data.DefaultMapRegionDataSource
import com.pritelor.deepmaps.data.DeepMapRepository
import com.pritelor.deepmaps.data.MapRegionDataSource
import com.pritelor.deepmaps.data.MapRegionIdFromVenueId
import com.pritelor.deepmaps.data.local.DefaultLocalDeepMapDataSource
import com.pritelor.deepmaps.data.local.LocalDeepMapDataSource
import com.pritelor.deepmaps.data.location.BeaconLocationDataSource
import com.pritelor.deepmaps.data.location.GPSLocationDataSource
import com.pritelor.deepmaps.data.remote.DefaultRemoteDeepMapDataSource
import com.pritelor.deepmaps.data.remote.RemoteDeepMapDataSource
import com.pritelor.deepmaps.data.venue.DefaultVenueRepository
import com.pritelor.deepmaps.data.venue.VenueRepository
import com.pritelor.deepmaps.domain.DefaultLoadMapFromVenueUseCase
import com.pritelor.deepmaps.domain.DefaultLoadMapUseCase
import com.pritelor.deepmaps.domain.DefaultLoadVenueUseCase
import com.pritelor.deepmaps.domain.LoadMapFromVenueUseCase
import com.pritelor.deepmaps.domain.LoadMapUseCase
import com.pritelor.deepmaps.domain.LoadVenueUseCase
import com.pritelor.deepmaps.domain.MapProjectTransformer
import com.pritelor.deepmaps.domain.location.DefaultFindMeUseCase
import com.pritelor.deepmaps.domain.location.DefaultLocationPermissionHelper
import com.pritelor.deepmaps.domain.location.FindMeUseCase
import com.pritelor.deepmaps.domain.navigation.DefaultNavigationUseCase
import com.pritelor.deepmaps.domain.navigation.DefaultVenueSelectorUseCase
import com.pritelor.deepmaps.domain.navigation.NavigationUseCase
import com.pritelor.deepmaps.domain.navigation.VenueSelectorUseCase
import com.pritelor.deepmaps.view.navigation.DefaultNavigationDirectionFactory
import com.pritelor.deepmaps.view.navigation.NavigationDirectionFactory
import com.prisaza.dm.android.mapsdk.MapView

/**
 * config is public, so holders of the component can read the same settings the use cases were
 * built with.
 */
class DefaultDeepMapComponent(
    val config: DeepMapConfig,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase
) : DeepMapComponent {

    /**
     * The default lazy mode synchronizes the first access, so concurrent readers get the same
     * instance.
     */
    override val loadVenueUseCase: LoadVenueUseCase by lazy {
        DefaultLoadVenueUseCase(venueRepository, analyticsTrackUseCase)
    }

    /**
     * The beacon and GPS sources are created only inside this block, so each component owns one of
     * each, built from the same config as the use case.
     */
    override val findMeUseCase: FindMeUseCase by lazy {
        DefaultFindMeUseCase(
            beaconDataSource = BeaconLocationDataSource(config),
            gpsDataSource = GPSLocationDataSource(config),
            locationPermissionHelper = DefaultLocationPermissionHelper(),
            config = config,
        )
    }

    /**
     * Reading this property also creates findMeUseCase if it does not exist yet, so navigation and
     * find-me share one instance.
     */
    override val navigationUseCase: NavigationUseCase by lazy {
        DefaultNavigationUseCase(config, findMeUseCase)
    }

    override val loadMapUseCase: LoadMapUseCase by lazy {
        DefaultLoadMapUseCase(mapRegionDataSource, deepMapRepository, MapProjectTransformer())
    }

    /**
     * If this were made eager, it would read localDeepMapDataSource and remoteDeepMapDataSource
     * before their delegates below are set up.
     */
    val deepMapRepository: DeepMapRepository by lazy {
        DefaultDeepMapRepository(localDeepMapDataSource, remoteDeepMapDataSource)
    }

    val localDeepMapDataSource: LocalDeepMapDataSource by lazy {
        DefaultLocalDeepMapDataSource()
    }

    val mapRegionDataSource: MapRegionDataSource by lazy {
        DefaultMapRegionDataSource()
    }

    val remoteDeepMapDataSource: RemoteDeepMapDataSource by lazy {
        DefaultRemoteDeepMapDataSource()
    }

    val venueRepository: VenueRepository by lazy {
        DefaultVenueRepository()
    }

    /**
     * Enables multi-instance maps. Called on the MapView class rather than on an instance, so the
     * setting applies to every MapView in the process (the detail section's and the screen's).
     */
    override fun initialize() {
        MapView.setUseMultiInstance(true)
    }

    override val venueSelectorUseCase: VenueSelectorUseCase by lazy {
        DefaultVenueSelectorUseCase(venueRepository)
    }

    /**
     * Takes the shared venueRepository and loadMapUseCase, plus its own MapRegionIdFromVenueId,
     * which is created only here.
     */
    override val loadMapFromVenueUseCase: LoadMapFromVenueUseCase by lazy {
        DefaultLoadMapFromVenueUseCase(
            venueRepository,
            MapRegionIdFromVenueId(),
            loadMapUseCase
        )
    }

    override val navigationDirectionFactory: NavigationDirectionFactory by lazy {
        DefaultNavigationDirectionFactory(config)
    }
}
