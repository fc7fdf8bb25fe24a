package com.selbero.azimov.otto;

/**
 * Broadcast when the user should log in
 */
public class DoLogin {

  public void execute() {
    throw null;
  }
}
