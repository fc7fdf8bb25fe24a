package com.selbero.azimov.services;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An HttpRequest that is used with Eventbase web api and that sends an Authorization-Token
 * taken from {@link Sync}.
 */
@Deprecated
public abstract class XomoApiHttpRequestWithToken extends XomoApiHttpRequest {

    protected Context appContext;

    protected XomoApiHttpRequestWithToken(Context context) {
        this.appContext = context;
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection connection) throws IOException {

        // add the Content-Type
        super.prepareRequest(connection);

        // The token header is added after the Content-Type set by super.
        connection.setRequestProperty("Authorization-Token", Sync.getToken(dbName));

        return false;
    }
}
