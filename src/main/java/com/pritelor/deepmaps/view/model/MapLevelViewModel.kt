/*
 * Wraps a single level number as a view model value.
 */
package com.pritelor.deepmaps.view.model

data class MapLevelViewModel(val level: Int)
