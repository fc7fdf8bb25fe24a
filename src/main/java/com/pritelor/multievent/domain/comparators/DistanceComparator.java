/*
 * Orders events by great-circle distance from one origin fixed at construction: each compare runs
 * the haversine formula for both events and compares the kilometers, so nearer events sort first
 * and equal distances compare as 0.
 */
package com.pritelor.multievent.domain.comparators;

import com.pritelor.multievent.data.EventDTO;

import java.util.Comparator;

/**
 * Compares two events by their distance to an origin point.
 */
public class DistanceComparator implements Comparator<EventDTO> {
    private final double originLatitude;
    private final double originLongitude;

    public DistanceComparator(double originLatitude, double originLongitude){
        this.originLatitude = originLatitude;
        this.originLongitude = originLongitude;
    }

    @Override
    public int compare(EventDTO lhs, EventDTO rhs) {
        double lhsDistance = haversineDistance(originLatitude, originLongitude, lhs.getLatitude(), lhs.getLongitude());
        double rhsDistance = haversineDistance(originLatitude, originLongitude, rhs.getLatitude(), rhs.getLongitude());
        return Double.compare(lhsDistance, rhsDistance);
    }

    /**
     * Computes the distance in kilometers between two latitude/longitude points.
     * @return the haversine distance in kilometers between the two points
     */
    private static double haversineDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Mean Earth radius in kilometers; it scales every distance alike, so it does not change
        // the order.
        final double earthRadius = 6371;

        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);

        // Only the latitudes are converted in place, after the deltas were taken in degrees and
        // converted, because the cosines need radians.
        latitude1 = Math.toRadians(latitude1);
        latitude2 = Math.toRadians(latitude2);

        double haversine = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLon / 2), 2) * Math.cos(latitude1) * Math.cos(latitude2);
        double d = 2 * Math.asin(Math.sqrt(haversine));

        return d * earthRadius;
    }
}
