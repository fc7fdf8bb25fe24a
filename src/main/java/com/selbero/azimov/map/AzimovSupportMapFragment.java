/*
 * Extends the Google Maps support fragment to call an optional listener after its activity is
 * created, letting callers wait for the map before using it.
 */
package com.selbero.azimov.map;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

public class AzimovSupportMapFragment extends SupportMapFragment {

  private OnMapFragmentAttachedListener listener = null;

  public void setListener(OnMapFragmentAttachedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A listener set after this callback has run is not called until the activity is next created.
    if (listener != null) {
      listener.onMapFragmentAttached();
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  public static interface OnMapFragmentAttachedListener {
    void onMapFragmentAttached();
  }
}
