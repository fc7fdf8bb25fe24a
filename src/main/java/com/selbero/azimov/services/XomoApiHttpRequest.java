package com.selbero.azimov.services;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An HttpRequest that is used with Eventbase web api.
 * This will automatically set the Content-Type to application/json.
 */
@Deprecated
public abstract class XomoApiHttpRequest extends HttpRequest {

    @Override
    protected boolean prepareRequest(HttpURLConnection connection) throws IOException {

        // The Content-Type is set after super, so it replaces any value super sets. The result of
        // super is ignored.
        super.prepareRequest(connection);

        connection.setRequestProperty("Content-Type", "application/json");

        return false;
    }
}
