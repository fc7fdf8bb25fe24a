package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * Addresses of the event's web services, read from the event's settings on each call, like
 * {@link CONFIG}. An empty address means the service is not used.
 */
public class API {

	public static String getBaseUrl() { return Settings.getStringOrDefault("API_base_url", ""); }
	public static String getSeatsUrl() { return Settings.getStringOrDefault("API_seats_url", ""); }
	public static String ticketApiUrl() { return Settings.getStringOrDefault("API_ticket_api_url", ""); }
	public static String ticketStatusUrl() { return Settings.getStringOrDefault("API_ticket_status_url", ""); }
	public static String getInstagramHashtag() { return Settings.getStringOrDefault("API_instagram_hashtag", ""); }
}
