package com.selbero.azimov.otto;

/**
 * Bus message about loading social messages
 */
public class LoadingSocialMessages {

  /**
   * This class has no fields, so subscribers can react only to its arrival.
   */
  public LoadingSocialMessages(boolean loading) {
  }
}
