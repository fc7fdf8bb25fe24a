package com.selbero.azimov.interfaces;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map controller
 */
public interface MapController {
    /**
     * Set the activity and initialize the map
     *
     * @param activity the activity, which maps it
     */
    void setActivity(Activity activity);

    /**
     * Maps a google map
     *
     * @param map the map
     */
    void setMap(GoogleMap map);

    /**
     * Get the zoom
     *
     * @return zoom
     */
    float getZoom();

    /**
     * Get the center position
     *
     * @return the latlng
     */
    LatLng getCenter();
}
