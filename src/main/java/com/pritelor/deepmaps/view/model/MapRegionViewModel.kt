/*
 * Holds a single Long id; as a data class, equality compares it.
 */
package com.pritelor.deepmaps.view.model

data class MapRegionViewModel(val id: Long)
