/*
 * A screen component that also exposes map region data and a MapCreatorRegistry.
 */
package com.pritelor.screen.map

import com.pritelor.map.MapRegionDataSource
import com.pritelor.screen.ScreenComponent

interface MapComponent : ScreenComponent {

    val mapRegionDataSource: MapRegionDataSource

    val mapCreatorRegistry: MapCreatorRegistry
}
