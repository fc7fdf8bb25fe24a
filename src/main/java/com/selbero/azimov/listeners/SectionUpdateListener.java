package com.selbero.azimov.listeners;

import com.selbero.azimov.interfaces.DetailsSection;

// Interface for when the section has been updated
public interface SectionUpdateListener {
  /**
   * Passes the section whose content changed.
   */
  void onSectionUpdated(DetailsSection v);
}
