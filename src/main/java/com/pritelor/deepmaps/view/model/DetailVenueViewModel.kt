/*
 * Names a venue by serial and flags whether to navigate to it.
 */
package com.pritelor.deepmaps.view.model

data class DetailVenueViewModel(val venueSerial : Long, val navigate : Boolean)
