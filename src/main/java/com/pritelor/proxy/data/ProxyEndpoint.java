package com.pritelor.proxy.data;

/**
 * Enum holding all the endpoints per feature
 */
public enum ProxyEndpoint {

    /**
     * Authentication endpoint of the proxy
     */
    AUTH("auth"),
    /**
     * Endpoint for sending favorite data to sync
     */
    FAV_SYNC("favs"),
    /**
     * Request registrations from the proxy
     */
    REGISTRATIONS("registrations"),
    /**
     * Request meetings from the proxy.
     */
    MEETINGS("meetings"),
    /**
     * Request web surveys from the proxy.
     */
    WEB_SURVEYS("websurveys"),
    /**
     * Get recommendations from the proxy
     */
    RECOMMENDATIONS("recommendations"),
    /**
     * Get personal time items from the proxy
     */
    PERSONAL_TIMES("personal_time"),
    /**
     * The lone semicolon ends the constant list, so a new endpoint can be added above it with a
     * trailing comma.
     */
    ;
    /**
     * Endpoint name as given to the proxy, e.g. "favs" for FAV_SYNC.
     */
    public final String method;

    ProxyEndpoint(String method) {
        this.method = method;
    }
}
