/*
 * EventSort of type 1 carrying the point that DefaultEventSortFactory passes to
 * DistanceComparator.
 */
package com.pritelor.multievent.domain;

public class DistanceEventSort extends EventSort {

    final double latitude;
    final double longitude;

    public DistanceEventSort(double latitude, double longitude) {
        super(1);
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
