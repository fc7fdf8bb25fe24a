/*
 * Find-me request state; location defaults to null and floor to 0.
 */
package com.pritelor.deepmaps.view.model

import android.location.Location

data class FindMeViewModel(val userTriggered: Boolean, val userLocation: Location? = null, val currentFloor: Int = 0)
