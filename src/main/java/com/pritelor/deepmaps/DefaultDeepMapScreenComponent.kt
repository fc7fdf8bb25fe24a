/*
 * Wires the deep maps screen into app navigation. initialize() registers three routes with Nav,
 * each mapped to a fragment class name, and then starts the deep map component. The config, the
 * component and the analytics use case are lazy, so each is built on first read. A subclass can
 * replace analyticsTrackUseCase as long as it does so before deepMapComponent is first read.
 */
package com.pritelor.deepmaps

import androidx.fragment.app.Fragment

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.deepmaps.view.MapFragment
import com.pritelor.deepmaps.view.detail.DetailMapFragment
import com.pritelor.deepmaps.view.venue.VenueSelectFragment
import com.selbero.azimov.pojo.Nav

open class DefaultDeepMapScreenComponent : DeepMapScreenComponent {
    override val fullMapRoute = "/deepmaps_full"
    override val venuePickerRoute = "/deepmaps_venue_picker"
    override val regionIdKey = "map_region_id"
    /**
     * Built on first read. The default deepMapComponent also reads this when it is built, so an
     * override here reaches both.
     */
    override val deepMapConfig: DeepMapConfig by lazy { DefaultDeepMapConfig() }
    /**
     * Lazy, so a subclass override of analyticsTrackUseCase is used when deepMapComponent is first
     * read.
     */
    override val deepMapComponent: DeepMapComponent by lazy { DefaultDeepMapComponent(deepMapConfig, analyticsTrackUseCase) }
    /**
     * Taken from the analytics app component registered on the Product singleton, so that
     * component has to be available by the time this is first read.
     */
    protected open val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
        Product.getInstance()
            .getAppComponent(AnalyticsComponent::class.java)
            .trackUseCase
    }

    override fun initialize() {
        // Every route is registered before deepMapComponent.initialize() runs.
        Nav.registerDefault(getTitle(), MapFragment::class.java.name)
        // Registered by class name, so the fragment class is looked up and created when the route
        // is opened.
        Nav.registerDefault(fullMapRoute, DetailMapFragment::class.java.name)
        Nav.registerDefault(venuePickerRoute, VenueSelectFragment::class.java.name)
        deepMapComponent.initialize()
    }

    override fun getFragment(): Fragment {
        // Returns a new instance on each call. This is the same fragment class registered under
        // the title route.
        return MapFragment()
    }

    override fun getMenuItemInflater(): MenuItemInflater {
        return StandardMenuItemVH
    }

    override fun getTitle(): String {
        // Doubles as the route key for the main map fragment registered in initialize().
        return "/deepmap"
    }

    companion object
}
