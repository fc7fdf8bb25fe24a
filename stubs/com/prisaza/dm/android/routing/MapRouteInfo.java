package com.prisaza.dm.android.routing;

/**
 * Stand-in for the indoor-map SDK's route result: the route and its length in metres.
 */
public class MapRouteInfo {

    private final Route route;

    public MapRouteInfo(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }

    public double getLength() {
        double length = 0;
        for (Route.RoutePart part : route.getParts()) {
            length += part.getWeight();
        }
        return length;
    }
}
