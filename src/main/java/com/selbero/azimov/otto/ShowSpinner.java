package com.selbero.azimov.otto;

/**
 * Show / hide a spinner
 */
public class ShowSpinner {

  /**
   * This class has no fields, so subscribers can react only to its arrival.
   */
  public ShowSpinner(boolean show) {
  }
}
