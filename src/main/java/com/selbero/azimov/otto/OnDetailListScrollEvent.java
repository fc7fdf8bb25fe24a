package com.selbero.azimov.otto;

/**
 * Notify that the user scrolled up or down in the detail list.
 */
public class OnDetailListScrollEvent {

  /**
   * Set only by the constructor and exposed only through the getter.
   */
  private int position;

  public OnDetailListScrollEvent(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }
}
