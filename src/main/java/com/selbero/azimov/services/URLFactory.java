package com.selbero.azimov.services;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A URLFactory that allows using custom
 * {@link java.net.HttpURLConnection},
 * ex: to inject some headers.
 */
public interface URLFactory {
    /**
     * Custom openConnection
     *
     * @param urlString the url
     * @return the HTTPUrlConnection
     * @throws IOException if opening the UrlConnection fails
     */
    public HttpURLConnection openConnection(String urlString) throws IOException;
}
