package com.pritelor.screen.map

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.map.DefaultMapRegionDataSource
import com.pritelor.map.MapRegionDataSource
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment

class DefaultMapComponent : MapComponent {

    private val mapRegionDataSourceDelegate = lazy { DefaultMapRegionDataSource() }

    override val mapRegionDataSource: MapRegionDataSource by mapRegionDataSourceDelegate

    /**
     * Built on first read and then shared, so creators registered once are seen by every later get
     * or getAll.
     */
    private val mapCreatorRegistryDelegate = lazy { DefaultMapCreatorRegistry() }

    override val mapCreatorRegistry: MapCreatorRegistry by mapCreatorRegistryDelegate

    /**
     * Each read builds a new fragment instance.
     */
    override val fragment: Fragment
        get() = Places_GMap_Activity_Fragment()

    override val menuItemInflater: MenuItemInflater
        get() = StandardMenuItemVH

    override fun initialize() {}

    override val title: String
        get() = "/map"
}
