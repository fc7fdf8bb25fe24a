/*
 * Requests a URL and reports through a two-method listener. processResponse calls onSuccess with
 * the body and URL, or onError with null for a null body. onComplete reports only the
 * no-connection case, again through onError with null.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

public class StringRequest extends HttpRequest {

    protected OnStringRequestListener listener;
    protected String url;

    public interface OnStringRequestListener {
        void onSuccess(String result, String url);

        void onError(String errorMessage);
    }

    public StringRequest(String url, OnStringRequestListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public StringRequest(Context context, String url, OnStringRequestListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onComplete(final boolean hasConnection) {
        // On true nothing is reported here; outcomes with a body are reported from
        // processResponse.
        if (!hasConnection) {
            Log.verbose("StringRequest", "No network connection");
            if (listener != null) {
                listener.onError(null);
            }
        }
    }

    @Override
    protected void processResponse(HttpURLConnection conn) throws IOException {
        final String result = readBody(conn);

        if (listener != null) {
            // A null body is reported as an error, not as a success with null.
            if (result == null) {
                listener.onError(null);
            } else {
                listener.onSuccess(result, url);
            }
        }

    }

    @Override
    protected boolean prepareRequest(HttpURLConnection conn) throws IOException {
        // The base class's return value is discarded, and this method always returns false.
        super.prepareRequest(conn);

        return false;
    }

    @Override
    public String getUrl() {
        return url;
    }

}
