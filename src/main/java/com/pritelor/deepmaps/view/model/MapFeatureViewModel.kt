/*
 * Pairs a numeric feature id with the original serial string.
 */
package com.pritelor.deepmaps.view.model

data class MapFeatureViewModel(val featureId: Long, val originalSerial: String)
