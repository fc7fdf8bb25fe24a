/*
 * Callback that receives marker options keyed by a long id, plus a separate data-ready
 * notification.
 */
package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.MarkerOptions;

public interface OnMapDataReadyListener {

    void addMarker(MarkerOptions m, long markerId);

    void onMapDataReady();
}
