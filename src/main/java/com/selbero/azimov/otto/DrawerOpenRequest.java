/*
 * Message asking to open, close or toggle the drawer at a given index. The two-argument
 * constructor passes false for animated, so callers must use the three-argument form to animate.
 */
package com.selbero.azimov.otto;

/**
 * Otto request to close or open the drawer
 */
public class DrawerOpenRequest {

  public final int index;
  public final boolean animated;
  public final RequestType requestType;

  public DrawerOpenRequest(int index, RequestType requestType) {
    this(index, requestType, false);
  }

  public DrawerOpenRequest(int index, RequestType requestType, boolean animated) {
    this.index = index;
    this.requestType = requestType;
    this.animated = animated;
  }

  public enum RequestType {
    open, close, toggle
  }
}
