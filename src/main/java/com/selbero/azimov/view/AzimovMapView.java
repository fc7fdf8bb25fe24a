/*
 * MapView that is registered on the Otto bus only while attached to a window, and requests a new
 * layout whenever a detail list scroll event is posted. Registration comes before the superclass
 * attach and unregistration before the superclass detach.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;

public class AzimovMapView extends MapView {

  public AzimovMapView(Context context) {
    super(context);

  }

  public AzimovMapView(Context context, GoogleMapOptions options) {
    super(context, options);
  }

  @Override
  protected void onAttachedToWindow() {
    BusProvider.register(this);
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    BusProvider.unregister(this);
    super.onDetachedFromWindow();
  }

  /**
   * Otto routes events to this method by its OnDetailListScrollEvent parameter type.
   */
  @Subscribe
  public void onScrollChanged(OnDetailListScrollEvent event) {
    // Only schedules a layout pass; the event's contents are not read.
    requestLayout();
  }


  public AzimovMapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AzimovMapView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
