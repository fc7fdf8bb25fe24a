/*
 * Tracks venue markers on a detail map fragment's map, keyed by venue id, and opens the venue
 * whose marker info window is clicked. Both callbacks run through the fragment's requestMap, so
 * the map work happens when the map is delivered. addMarker keeps at most one marker per id.
 */
package com.selbero.azimov.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.HashMap;
import java.util.Map;

class DetailMapMarkers
        implements OnMapDataReadyListener {
    final DetailMapFragment fragment;
    /**
     * Maps each venue id to the marker currently drawn for it; the click handler searches it by
     * value.
     */
    Map<Long, Marker> markers;

    DetailMapMarkers(DetailMapFragment detailMapFragment) {
        fragment = detailMapFragment;
        markers = new HashMap<>();
    }

    @Override
    public void onMapDataReady() {
        fragment.centerCamera();
        fragment.requestMap(googleMap -> googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker clicked) {
                // Open the venue that belongs to the clicked marker
                for (Map.Entry<Long, Marker> entry : markers.entrySet()) {
                    if (clicked.equals(entry.getValue())) {
                        // The venue is rebuilt from the id key alone before
                        // ReplaceInfoUtil.refreshObject receives it.
                        Venue venue = new Venue(entry.getKey());
                        ReplaceInfoUtil.refreshObject(venue);
                    }
                }
            }
        }));
    }

    @Override
    public void addMarker(MarkerOptions options, long id) {
        fragment.requestMap(googleMap -> {
            Marker marker = googleMap.addMarker(options);
            // Drop the marker previously shown for this id
            Marker removed = markers.put(id, marker);
            // put returns the marker that id held before, or null on the first add, so the older
            // marker leaves the map.
            if (removed != null) {
                removed.remove();
            }
        });
    }
}
