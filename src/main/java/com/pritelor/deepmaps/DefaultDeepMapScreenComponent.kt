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

/**
 * Routes are registered under fixed strings; getTitle() also serves as the route for MapFragment.
 */
open class DefaultDeepMapScreenComponent : DeepMapScreenComponent {
    private val fullMapRoute = "/deepmaps_full"
    private val venuePickerRoute = "/deepmaps_venue_picker"
    private val regionIdKey = "map_region_id"
    override val config: DeepMapConfig by lazy { DefaultDeepMapConfig() }
    /**
     * Lazy, so a subclass override of analyticsTrackUseCase is used when appComponent is first
     * read.
     */
    override val appComponent: DeepMapComponent by lazy { DefaultDeepMapComponent(config, analyticsTrackUseCase) }
    protected open val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
        Product.getInstance()
            .getAppComponent(AnalyticsComponent::class.java)
            .trackUseCase
    }

    override fun initialize() {
        // Every route is registered before appComponent.initialize() runs.
        Nav.registerDefault(getTitle(), MapFragment::class.java.name)
        Nav.registerDefault(getFullMapRoute(), DetailMapFragment::class.java.name)
        Nav.registerDefault(getVenuePickerRoute(), VenueSelectFragment::class.java.name)
        appComponent.initialize()
    }

    override fun getFragment(): Fragment {
        return MapFragment()
    }

    override fun getVenuePickerRoute(): String {
        return venuePickerRoute
    }

    override fun getMenuItemInflater(): MenuItemInflater {
        return StandardMenuItemVH.STANDARD_MENU_ITEM_INFLATER
    }

    override fun getRegionIdKey(): String {
        return regionIdKey
    }

    override fun getFullMapRoute(): String {
        return fullMapRoute
    }

    override fun getTitle(): String {
        return "/deepmap"
    }

    companion object
}
