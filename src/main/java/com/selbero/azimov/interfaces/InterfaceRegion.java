package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Defines visible region
 */

public interface InterfaceRegion {

    /**
     * The map type
     */
    enum MapType {
        /**
         * Constant names are lowercase as written, so name() and valueOf() use gmap and deep_map.
         */
        gmap,
        deep_map
    }

    /**
     * Is in region
     *
     * @param mapType  the map type
     * @param zoom     the zoom of the camera
     * @param position the position
     * @return true if it is in region - visible
     */
    boolean isInRegion(MapType mapType, double zoom, LatLng position);

    /**
     * THe minimum zoom
     *
     * @param maptype the map type
     * @return the zoom
     */
    float getZoom(MapType maptype);
}
