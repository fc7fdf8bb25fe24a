package com.selbero.azimov.model;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.interfaces.InterfaceRegion;
import com.selbero.azimov.util.DeepMapSettings;

/**
 * An InterfaceRegion which is never in any zone (InterfaceMap or GoogleMaps) but has
 * a zoom specified by deepmap
 * 
 */
public class OnlyDeepMapRegion implements InterfaceRegion {

   /**
    * The tag is accepted but not used.
    */
   public OnlyDeepMapRegion(final String tag) {
   }

   /**
    * Returns the zoom depending on the type, always a constant obtained from
    * the deepmap
    * 
    * @param deepmap
    *           The requested map type
    * @return The desired final zoom, always the deepmap's default out zoom
    */
   @Override
   public float getZoom(final MapType deepmap) {
      return DeepMapSettings.getInstance().getDefaultOutZoom();
   }

   @Override
   public boolean isInRegion(final MapType mt, double zoom, final LatLng center) {
      // This region is never in any map, zoom or center, so only getZoom has an effect.
      return false;
   }
}
