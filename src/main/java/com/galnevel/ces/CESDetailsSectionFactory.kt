/*
 * Builds the map section of a details screen. It walks the registered map creators, and for each
 * DeepMapCreator it looks up the map region tied to the object's venue. The section comes from the
 * first creator that supports that region. If no creator does, the base factory's map section is
 * returned. The lookup runs once for every DeepMapCreator and waits for its result each time.
 */
package com.galnevel.ces

import com.pritelor.core.model.Product
import com.pritelor.core.util.Log
import com.pritelor.detail.DetailScreenComponent
import com.pritelor.map.MapRegionDataSource
import com.pritelor.screen.map.DeepMapCreator
import com.pritelor.screen.map.MapComponent
import com.selbero.azimov.factories.DetailsSectionFactory
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.MapRegion
import com.selbero.azimov.model.Venue
import com.selbero.azimov.util.DataObjectUtil

/**
 * DetailsSectionFactory that uses a deep map section when a DeepMapCreator supports the object's map region.
 */
class CESDetailsSectionFactory(
    dataObject: DataObject?,
    view: DetailsView?,
    component: DetailScreenComponent
) : DetailsSectionFactory(dataObject, view, component) {

    override fun createMapSection(): DetailsSection {

        val mapComponent = Product.getInstance().getScreenComponent(MapComponent::class.java)

        for (mapCreator in mapComponent.mapCreatorRegistry.getAll()) {
            if (mapCreator is DeepMapCreator) {
                val allRegionsDataSource: MapRegionDataSource = mapComponent.mapRegionDataSource
                // A missing venue becomes a venue with serial -1, so there is always a serial for
                // the region lookup.
                val venue = DataObjectUtil.toVenue(dataObject) ?: Venue(-1)
                var region: com.pritelor.map.MapRegion?
                try {
                    val mapRegion = allRegionsDataSource
                        .getMapRegionForSerial(MapRegion.getMapRegionSerialFromVenueSerial(venue.serial))
                    // Waits on the calling thread for the lookup's result.
                    region = mapRegion.blockingGet()
                } catch (e: IllegalArgumentException) {
                    // An unknown serial is logged and treated as having no region, so this creator
                    // is skipped.
                    Log.logMessageWithThrowable(TAG, "Map Region not found for given serial", e)
                    region = null
                }

                if (region != null && mapCreator.supports(region)) {
                    return mapCreator.createDetailsSection(cursor, detailsView, dataObject)
                }
            }
        }

        // Fall back to the default map section
        return super.createMapSection()
    }

    companion object {
        private const val TAG = "CESDetailsSectionFactory"
    }
}
