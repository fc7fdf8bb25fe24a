package com.pritelor.deepmaps.data.location

/**
 * Where a location fix came from.
 */
enum class LocationDataSourceType {
    BEACON, GPS
}
