/*
 * Connects the deep-map screen to map-region handling: supports accepts only regions flagged
 * isDeepMap, createFragment takes the fragment from the injected component and stores the region
 * serial in its arguments, and createDetailsSection wraps detail rows in a DetailMapViewSection.
 * The component supplies both the fragment and the argument key.
 */
package com.pritelor.deepmaps

import android.database.Cursor
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pritelor.deepmaps.view.detail.DetailMapViewSection
import com.pritelor.map.MapRegion
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Default implementation for the [DeepMapMapCreator]
 */
class DefaultDeepMapMapCreator(private val component: DeepMapScreenComponent) :
  DeepMapMapCreator {

  override val deepMapScreenComponent: DeepMapScreenComponent
    get() = component

  override fun supports(mapRegion: MapRegion): Boolean {
    return mapRegion.isDeepMap
  }

  override fun createFragment(mapRegion: MapRegion): Fragment {
    val fragment = deepMapScreenComponent.getFragment()

    val bundle = Bundle()
    // The fragment reads the region serial back under this same key, so both sides must use
    // regionIdKey.
    bundle.putLong(
      deepMapScreenComponent.regionIdKey,
      mapRegion.serial
    )
    // Assigning replaces any arguments the fragment already carried; Android allows this only
    // before the fragment is added and its state saved.
    fragment.arguments = bundle

    return fragment
  }

  override fun createDetailsSection(sectionInfo: Cursor, view: DetailsView, dataObject: DataObject): DetailsSection {
    return DetailMapViewSection(sectionInfo, view, dataObject)
  }

}
