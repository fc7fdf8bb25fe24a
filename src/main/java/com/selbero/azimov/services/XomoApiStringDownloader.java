package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnStringListener;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A StringDownloader that gets its response as a String. The header Content-Type is automatically
 * set to application/json.
 */
@Deprecated
public class XomoApiStringDownloader extends StringDownloader {

    public XomoApiStringDownloader(String url, OnStringListener listener) {
        super(url, listener);
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection connection) throws IOException {

        // The Content-Type is set before super, so super may replace it. The result of super is
        // returned.
        connection.setRequestProperty("Content-Type", "application/json");

        return super.prepareRequest(connection);
    }
}
