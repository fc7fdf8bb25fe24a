package com.selbero.azimov.services;

/**
 * Refreshes the token of an {@link HttpRequest}.
 */
public interface TokenRefreshHandler {

    /**
     * Called with the request whose token has to be refreshed.
     */
    void onTokenRefresh(HttpRequest request);
}
