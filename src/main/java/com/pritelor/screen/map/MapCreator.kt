package com.pritelor.screen.map

import android.database.Cursor
import androidx.fragment.app.Fragment
import com.pritelor.map.MapRegion
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Connects a [MapRegion] to:
 *
 * - A [Fragment]
 *
 * - A [DetailsSection]
 *
 * The [Fragment] shows the [MapRegion].
 */
interface MapCreator {

    /**
     * Checks if the type is supported.
     * @param region the [MapRegion]
     * @return `true` if the type is supported, `false` otherwise.
     */
    fun supports(region: MapRegion): Boolean

    /**
     * Creates the fragment component.
     * @param region the [MapRegion]
     * @return the fragment.
     */
    fun createFragment(region: MapRegion): Fragment

    /**
     * Creates the details section wrapper.
     * @param cursor the cursor
     * @param detailsView the details view
     * @param data the data object
     * @return the section wrapper.
     */
    fun createDetailsSection(
        cursor: Cursor,
        detailsView: DetailsView,
        data: DataObject,
    ): DetailsSection
}
