package com.pritelor.proxy.config;

import com.pritelor.proxy.R;
import com.selbero.azimov.Settings;

import org.json.JSONArray;

/**
 * Central helper for data access of various config settings
 */
@SuppressWarnings({"WeakerAccess", "ConstantConditions"})
public class ProxyConfig {

    /**
     * The event code for the proxy
     */
    public String getEventCode() {
        // Returns "" rather than null when no event code is configured.
        return Settings.getStringOrDefault("API_EB_proxy_event_code", "");
    }

    /**
     * The favorite types that are configured to sync externally
     */
    public JSONArray getFavoriteTypesToSync() {
        // Defaults to an empty array, so no type syncs externally unless one is configured.
        return Settings.getJsonArrayOrDefault("API_EB_proxy_favorite_types_to_sync", "[]");
    }

    /**
     * The host for the proxy
     *
     * @return the host url
     */
    public String getHost() {
        // A configured setting overrides the bundled string resource.
        return Settings.getStringFromResource("API_EB_proxy_host", R.string.API_EB_proxy_host);
    }

    /**
     * The default error message to show if request fails because of missing cluster groups
     */
    public String getMissingClusterGroupErrorMessage() {
        return Settings.getStringFromResource("SEMANTICS_proxy_request_missing_cluster_group_error_message", R.string.generic_error_msg);
    }

    /**
     * The default error title to show if request fails because of missing cluster groups
     */
    public String getMissingClusterGroupErrorTitle() {
        return Settings.getStringFromResource("SEMANTICS_proxy_request_missing_cluster_group_error_title", R.string.error);
    }

    /**
     * If set to true, app will push favorites to eventbase.
     */
    public Boolean getPushFavoritesToEb() {
        // Boxed Boolean that defaults to true, whereas usesFavorites defaults to false.
        return Settings.getBoolean("CONFIG_sync_push_favorites_to_eb", true);
    }

    /**
     * If set to true, app will use favorites from proxy.
     */
    public boolean usesFavorites() {
        return Settings.getBoolean("CONFIG_proxy_uses_favorites", false);
    }

    /**
     * The version for the proxy
     *
     * @return the version number
     */
    public String getVersion() {
        // Same lookup as getHost: a setting overrides the bundled resource.
        return Settings.getStringFromResource("API_EB_proxy_version", R.string.API_EB_proxy_version);
    }
}
