/*
 * Issues a GET to the given URL, adds a JSON Content-Type header after the base preparation, and
 * returns false from prepareRequest whatever the base returned.
 */
package com.selbero.azimov.services;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Represents an API request for the user's events
 */
public class SyncGetMyEventsRequest extends StringRequest {

  public SyncGetMyEventsRequest(
      final Context context, final String url, OnStringRequestListener listener) {
    super(context, url, listener);
  }

  @Override
  protected boolean prepareRequest(HttpURLConnection conn) throws IOException {
    super.prepareRequest(conn);

    conn.setRequestProperty("Content-Type", "application/json");

    return false;
  }

  @Override
  public String getMethod() {
    return HttpMethod.GET.name();
  }

}
