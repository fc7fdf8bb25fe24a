/*
 * Supplies the map screen: a new Places_GMap_Activity_Fragment per call, the standard menu item
 * inflater and the "/map" title. Its region data source and MapCreatorRegistry are created lazily,
 * once per component instance.
 */
package com.pritelor.screen.map

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.map.DefaultMapRegionDataSource
import com.pritelor.map.MapRegionDataSource
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment

class DefaultMapComponent : MapComponent {

    /**
     * The data source is built on the first read of mapRegionDataSource, and that same instance is
     * returned afterwards.
     */
    private val mapRegionDataSourceDelegate = lazy { DefaultMapRegionDataSource() }

    override val mapRegionDataSource: MapRegionDataSource by mapRegionDataSourceDelegate

    private val mapCreatorRegistryDelegate = lazy { DefaultMapCreatorRegistry() }

    override val mapCreatorRegistry: MapCreatorRegistry by mapCreatorRegistryDelegate

    override fun getFragment(): Fragment = Places_GMap_Activity_Fragment()

    override fun getMenuItemInflater(): MenuItemInflater = StandardMenuItemVH

    override fun initialize() {}

    override fun getTitle(): String = "/map"
}
