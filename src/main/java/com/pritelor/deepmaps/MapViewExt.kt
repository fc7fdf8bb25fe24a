/*
 * Adds MapView helpers that convert between navigation view models and SDK coordinates. Map height
 * z is treated as level multiplied by mapLevelHeight, in both directions. One helper draws a route
 * between two levelled locations, and another fits the camera around a set of router points.
 * getRadiusForPoints supplies the zoom radius for that camera move. hideLogos hides SDK branding
 * views.
 */
package com.pritelor.deepmaps

import android.location.Location
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.prisaza.dm.android.mapsdk.HDMVec3
import com.prisaza.dm.android.mapsdk.MapView
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.Router

import kotlin.math.roundToInt

fun MapView.getNavigationLocationViewModelForOriginalSerial(title: String?, originalSerial: String): NavigationLocationViewModel? {
    val featureId = locator.getFeatureIdByOriginalSerial(originalSerial)
    // The code treats a feature id of 0 as no match for the serial.
    return if (featureId == 0L) {
        null
    } else {
        val point = locator.getFeatureById(featureId)
        val center = point.center
        val location = Location("")
        location.longitude = center.longitude
        location.latitude = center.latitude
        // The level comes from dividing height by mapLevelHeight, with toInt truncating toward
        // zero. If mapLevelHeight is 4, a z of 9 gives 9/4 = 2.25, which becomes level 2.
        NavigationLocationViewModel(location, (center.z / mapLevelHeight).toInt(), title)
    }
}

fun MapView.drawRouteWithNavigationViewModel(navigationViewModel: NavigationViewModel): MapRouteInfo? {
    // Returns null unless both endpoints have a location and a level. This makes the non-null
    // assertions below hold.
    return if (navigationViewModel.fromLocation?.location == null
        || navigationViewModel.fromLocation?.level == null
        || navigationViewModel.toLocation?.location == null
        || navigationViewModel.toLocation?.level == null) {
        null
    } else {
        val from = HDMVec3(
            navigationViewModel.fromLocation!!.location!!.longitude,
            navigationViewModel.fromLocation!!.location!!.latitude,
            navigationViewModel.fromLocation!!.level!! * mapLevelHeight
        )

        val to = HDMVec3(
            navigationViewModel.toLocation!!.location!!.longitude,
            navigationViewModel.toLocation!!.location!!.latitude,
            navigationViewModel.toLocation!!.level!! * mapLevelHeight
        )

        val routingPathFeature = CalculateRouteBetweenPoints(from, to)
        // Shows the route without user tracking, so the camera does not follow the user.
        navigateWithPath(routingPathFeature, MapView.HDMUserTrackingMode.HDMUserTrackingModeNone)
        routingPathFeature.mapRouteInfo
    }
}

/**
 * If the list is empty, the camera is left alone and the current level is returned. Otherwise the
 * camera goes to the average of the points, with a radius scaled by zoomMultiplier.
 */
fun MapView.moveToLocationWithPoints(points: List<Router.Point>, zoomMultiplier: Double): Int {
    return if (points.isEmpty()) {
        this.level
    } else {
        // Stops any running animation so the move below is not overridden.
        stopAllCameraAnimations()
        var averageX = 0.0
        var averageY = 0.0
        var averageLevel = 0.0

        for (point in points) {
            averageX += point.x
            averageY += point.y
            averageLevel += point.floor
        }

        averageX /= points.size
        averageY /= points.size
        // Averages floors as doubles. For floors 1 and 2 the result is 1.5, which is rounded to
        // level 2 below.
        averageLevel /= points.size

        val radiusInMeters = getRadiusForPoints(points) * zoomMultiplier
        val position = projectDisplayToApiCoordinate(HDMVec3(averageX, averageY, averageLevel))

        moveToPosition(position.longitude, position.latitude, position.z * mapLevelHeight, radiusInMeters, true)

        // Sets the map level to the rounded average floor and returns it.
        level = averageLevel.roundToInt()
        level
    }
}

/**
 * Projects each point into API coordinates and takes the bounding box of x and y. It returns the
 * distance in meters between the box's top and bottom corners. For example, projected points (10,
 * 50) and (12, 51) give the corners (12, 51) and (10, 50).
 */
fun MapView.getRadiusForPoints(points: List<Router.Point>): Float {
    // Both extremes start at the opposite limits, so the first point sets all four values.
    var maxLong = -java.lang.Double.MAX_VALUE
    var minLong = java.lang.Double.MAX_VALUE
    var maxLat = -java.lang.Double.MAX_VALUE
    var minLat = java.lang.Double.MAX_VALUE

    val apiCoordinates = ArrayList<HDMVec3>(points.size)

    for (point in points) {
        apiCoordinates.add(projectDisplayToApiCoordinate(HDMVec3(point.x, point.y, point.floor.toDouble())))
    }

    for (coordinate in apiCoordinates) {
        if (maxLong < coordinate.x) {
            maxLong = coordinate.x
        }

        if (minLong > coordinate.x) {
            minLong = coordinate.x
        }

        if (maxLat < coordinate.y) {
            maxLat = coordinate.y
        }

        if (minLat > coordinate.y) {
            minLat = coordinate.y
        }
    }

    val topLocation = Location("")
    topLocation.longitude = maxLong
    topLocation.latitude = maxLat

    val bottomLocation = Location("")
    bottomLocation.longitude = minLong
    bottomLocation.latitude = minLat

    return topLocation.distanceTo(bottomLocation)
}

// Hides the SDK's logo images and its OSM legal info text.
fun MapView.hideLogos() {
    var i = 0
    val size = childCount
    // Walks the children by index until i reaches childCount.
    while (i >= 0) {
        val subView = getChildAt(i)
        if (subView is ImageView) {
            subView.visibility = View.GONE
        } else if (subView is TextView) {
            val textView = subView
            if (textView.text == context.getString(R.string.hdm_osm_legal_info)) {
                textView.visibility = View.GONE
            }
        }
        if (i == size) {
            break
        }

        ++i
    }
}
