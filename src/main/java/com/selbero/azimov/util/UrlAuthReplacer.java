/*
 * Fills {:name:} placeholders in a URL with the current user's, auth and host values, then strips
 * any tokens still left. replaceAuth calls replacePlaceholders, which uses replaceParam for each
 * token; when a value is empty, that drops the query parameter whose value is exactly the token.
 * removeUnresolved then deletes any remaining token anywhere in the URL. Subclasses can override
 * the protected steps, but replaceAuth itself is final.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.net.Uri;

import com.pritelor.config.AUTH;
import com.pritelor.core.model.Product;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import java.util.Set;

public class UrlAuthReplacer {

	protected String replacePlaceholders(Context context, String url) {
		String userProfileId = Product.getInstance().getExternalUserId();
		long cloudId = AttendeeApi.getInstance().getAttendeeId();
		// An attendee id of -1 becomes null, so its parameter is removed rather than filled with
		// "-1".
		String cloudIdStr = cloudId == -1 ? null : Long.toString(cloudId);
		Attendee attendee = AttendeeApi.getInstance().getAttendee();
		Preference preference = Sync.getExternalPrefs();
		url = replaceParam(url, "{:user.Id:}", cloudIdStr);
		url = replaceParam(url, "{:user.name:}", attendee == null ? null : attendee.name());
		url = replaceParam(url, "{:user.picture_url:}", attendee == null ? null : attendee.getPictureUrl());
		
		// The user name is used only when the key exists; otherwise the token is left for
		// removeUnresolved.
		if (preference.contains("Sync_username")) {
			url = replaceParam(url, "{:user.user_name:}", preference.getString("Sync_username", ""));
		}
		
		url = replaceParam(url, "{:user.original_serial:}", AttendeeApi.getInstance().getAttendeeName());
		url = replaceParam(url, "{:client_auth_token:}", Product.getInstance()
				.getExternalToken());
		url = replaceParam(url, "{:client_auth_user_id:}", Product.getInstance().getExternalUserId());
		
		url = replaceParam(url, "{:auth.custom.sso_id:}", userProfileId);
		url = replaceParam(url, "{:auth.custom.access_token:}", Product.getInstance().getExternalToken());
		url = replaceParam(url, "{:auth.custom.email:}", Sync.getExternalPrefs().getString("external_user_profile_email", (String) null));
		
		url = replaceParam(url, "{:auth.custom.sso_token:}", Sync.getExternalPrefs().getString("external_token", (String) null));
		url = replaceParam(url, "{:auth.custom.host:}", AUTH.getHost());
		url = replaceParam(url, "{:auth.custom.web_host:}", AUTH.getWebHost());
		url = replaceParam(url, "{:auth.custom.web_host_2:}", AUTH.getWebHost2());
		
		url = replaceParam(url, "{:user.Id:}", cloudIdStr);

        url = replaceParam(url, "{:user.rsvp_token:}", Sync.getUserData("rsvp_token"));

        return url;
	}

	public final String replaceAuth(Context context, String url) {
		url = replacePlaceholders(context, url);
		return removeUnresolved(url);
	}

    /**
     * Remove any unresolved items e.g. {:ugfd:}
     */
	private String removeUnresolved(String url) {
        // Matches tokens like "{:name:}" or "{:a.b:}" made of word characters, optionally joined
        // by "." or "|", and replaces them with "".
        return url.replaceAll("\\{:(\\w+[\\.\\|]?\\w*)+:\\}", "");
    }

	/**
	 * A null or empty value removes the parameter instead of inserting an empty string; a URL
	 * without the token is returned unchanged.
	 */
	protected String replaceParam(String url, String placeholder, String value) {
		if (url.contains(placeholder)) {
			if (Util.isNotEmpty(value)) {
				url = url.replace(placeholder, value);
			} else {
				url = removeQueryParam(url, placeholder);
			}
		}
		return url;
	}
	
	/**
	 * For "h?a=1&b=T" and token T this gives "h?a=1", and "h?b=T&a=1" gives "h?a=1". It stops
	 * after the first parameter whose value equals the token, and a token elsewhere in the URL is
	 * left for removeUnresolved.
	 */
	private String removeQueryParam(String url, String param) {
		Uri uri = Uri.parse(url);
		Set<String> queries = uri.getQueryParameterNames();
		if (queries != null && !queries.isEmpty()) {
			for(String query : queries) {
				String value = uri.getQueryParameter(query);
				if (value != null && value.equals(param)) {
					// Remove placeholder
					url = url.replace("&" + query + "=" + param, "");
					url = url.replace("?" + query + "=" + param + "&", "?");
					url = url.replace("?" + query + "=" + param, "");
					break;
				}
			}
		}
		return url;
	}
}
