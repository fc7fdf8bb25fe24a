package com.dorralio.locationtracker

import android.location.Location

class LocationHelper {
    companion object {
        /**
         * Returns the newest location with accuracy under the limit, else the last list element;
         * an empty list throws.
         */
        fun filterLocationsByAccuracy(maxDistanceFilter: Long, locations: List<Location>): Location {

            // Get the newest location based on time
            val acceptable = locations.sortedByDescending { it.time }.firstOrNull {
                // Make sure it has an accuracy < {max}
                it.hasAccuracy() && it.accuracy < maxDistanceFilter

                // Else, fall back to the last location in the list
            } ?: locations[locations.size - 1]

            return acceptable
        }
    }
}
