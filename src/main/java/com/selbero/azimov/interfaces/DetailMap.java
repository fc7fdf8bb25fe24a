package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.GoogleMap;

/**
 * A map that shows the venue markers of a detail screen; hands its GoogleMap over once it is ready.
 */
public interface DetailMap {

    void requestMap(MapFeedHandler handler);

    interface MapFeedHandler {
        void onMapFeedReturned(GoogleMap map);
    }
}
