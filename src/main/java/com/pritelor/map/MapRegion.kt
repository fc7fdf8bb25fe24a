/*
 * Holds one map region's values; the nullable fields may be absent, while the three flags are
 * booleans that the data source derives from integer columns.
 */
package com.pritelor.map

data class MapRegion(
    val serial: Long,
    val name: String?,
    val tilesUrl: String?,
    val gpsLat: Double?,
    val gpsLong: Double?,
    val zoomLevel: Int?,
    val showMainMap: Boolean,
    val minZoom: Int?,
    val maxZoom: Int?,
    val sortOrder: Int?,
    val subtitle: String?,
    val oceanMap: Boolean,
    val isDeepMap: Boolean,
    val centreId: String?,
    val meridianMapId: String?
)
