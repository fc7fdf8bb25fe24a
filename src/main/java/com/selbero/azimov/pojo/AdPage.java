package com.selbero.azimov.pojo;

import android.content.res.Configuration;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;

public class AdPage {

  /**
   * Get the match type
   */
  public static String getMatchType() {

    // Orientation matters only when CONFIG.enableTablet() is true. Landscape gives "matches-tablet"; any
    // other orientation gives "matches-portrait".
    if (CONFIG.enableTablet()) {
      return Controller.getInstance().getResources().getConfiguration().orientation ==
          Configuration.ORIENTATION_LANDSCAPE ? "matches-tablet" : "matches-portrait";
    }

    return "matches";
  }
}
