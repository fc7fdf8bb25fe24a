package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * Hosts and credentials of the services the app signs in to, read from the event's settings on
 * each call, like {@link CONFIG}.
 */
public class AUTH {

	public static String getHost() { return Settings.getStringOrDefault("AUTH_custom_host", ""); }
	public static String getWebHost() { return Settings.getStringOrDefault("AUTH_custom_web_host", ""); }
	public static String getWebHost2() { return Settings.getStringOrDefault("AUTH_custom_web_host_2", ""); }
	public static String instagramClientId() { return Settings.getStringOrDefault("AUTH_instagram_client_id", ""); }
	public static String instagramClientSecret() { return Settings.getStringOrDefault("AUTH_instagram_client_secret", ""); }
	public static String gimbalApiKey() { return Settings.getStringOrDefault("AUTH_gimbal_api_key", ""); }
	public static String instagramRedirectUri() { return Settings.getStringOrDefault("AUTH_instagram_redirect_uri", ""); }
}
