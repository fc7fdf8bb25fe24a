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

    /**
     * Returns the first DeepMapCreator's section that supports the object's map region; otherwise
     * the default section.
     */
    override fun getMapSection(): DetailsSection {

        val mapComponent = Product.getInstance().getScreenComponent(MapComponent::class.java)

        for (mapCreator in mapComponent.mapCreatorProvider().creators()) {
            if (mapCreator is DeepMapCreator) {
                val allRegionsDataSource: MapRegionDataSource = mapComponent.mapRegionDataSource()
                // A non-venue object becomes Venue(-1), so the lookup still runs and a missing
                // region is caught below.
                val venue = DataObjectUtil.toVenue(mDataObject) ?: Venue(-1)
                var region: com.pritelor.map.MapRegion?
                try {
                    val mapRegion = allRegionsDataSource
                        .getRegionForSerial(MapRegion.getMapRegionSerialFromVenueSerial(venue.serial))
                    region = mapRegion.value() as com.pritelor.map.MapRegion
                } catch (e: IllegalArgumentException) {
                    Log.logMessageWithThrowable(TAG, "Map Region not found for given serial", e)
                    region = null
                }

                if (region != null && mapCreator.supports(region)) {
                    return mapCreator.createDetailsSection(mSectionInfo, mView, mDataObject)
                }
            }
        }

        // Fall back to the default map section
        return super.getMapSection()
    }

    companion object {
        private const val TAG = "CESDetailsSectionFactory"
    }
}
