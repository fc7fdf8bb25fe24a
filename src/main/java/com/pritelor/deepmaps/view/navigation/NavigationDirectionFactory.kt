/*
 * Declares how a navigation segment becomes an icon resource id and instruction text, and how
 * distances are formatted.
 */
package com.pritelor.deepmaps.view.navigation

import com.prisaza.dm.android.routing.Route

public interface NavigationDirectionFactory {

    public fun getDirectionIcon(routePart : Route.RoutePart) : Int

    public fun getDirectionText(routePart : Route.RoutePart) : String

    public fun formatDistance(distanceInMeters : Double) : String
}
