/*
 * Bus message carrying one URL string for playback.
 */
package com.selbero.azimov.otto;

public class PlayUrl {

  public final String url;

  public PlayUrl(String url) {
    this.url = url;
  }
}
