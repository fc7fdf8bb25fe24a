/*
 * Typed getters for the app and event information keys. Each key carries the INFO_ prefix, and
 * each call names its own fallback for Settings. Text values mostly fall back to an empty string,
 * while numeric and boolean values have the defaults written below. Nothing is cached here, so a
 * changed setting shows on the next call.
 */
package com.pritelor.config;

import android.graphics.Bitmap;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

/**
 * Information about the app and its event, read from the event's settings on each call, like
 * {@link CONFIG}.
 */
public class INFO {

	public static String aboutInfoText() { return Settings.getStringOrDefault("INFO_about_info_text", ""); }
	/**
	 * The default of 5 uses the unit given in the name, seconds.
	 */
	public static long bannerRotationSec() { return Settings.getLong("INFO_banner_rotation_sec", 5); }
	/**
	 * Both coordinates default to 0, which is a real point, so an unset location cannot be told
	 * from latitude 0, longitude 0 by value alone.
	 */
	public static double defaultLatitude() { return Settings.getDouble("INFO_default_latitude", 0d); }
	public static double defaultLongitude() { return Settings.getDouble("INFO_default_longitude", 0d); }
	public static String defaultWebviewUrl() { return Settings.getStringOrDefault("INFO_default_webview_url", ""); }
	public static String fallbackWebviewUrl() { return Settings.getStringOrDefault("INFO_fallback_webview_url", ""); }
	public static String feedbackEmail() { return Settings.getStringOrDefault("INFO_feedback_email", ""); }
	public static String feedbackMessage() { return Settings.getStringOrDefault("INFO_feedback_message", ""); }
	public static String feedbackSubject() { return Settings.getStringOrDefault("INFO_feedback_subject", ""); }
	/**
	 * Unlike the other text getters, this one takes the app_name string resource as its fallback
	 * instead of an empty string.
	 */
	public static String getAppName() { return Settings.getStringFromResource("INFO_app_name", R.string.app_name); }
	public static String getEventName() { return Settings.getStringOrDefault("INFO_event_name", ""); }
	public static String getGoogleAnalyticsId() { return Settings.getStringOrDefault("INFO_google_analytics_id", ""); }
	public static String getGoogleAnalyticsFallbackId() { return Settings.getStringOrDefault("INFO_google_analytics_fallback_id", ""); }
	public static String getPidName() { return Settings.getStringOrDefault("INFO_pid_name", ""); }

	/**
	 * Interstitial settings are off unless enabled. The image name falls back to "interstitial",
	 * and the interval and timeout default to 24 and 5 in the units their names give.
	 */
	public static boolean isInterstitialEnabled() { return Settings.getBoolean("INFO_interstitial_enabled", false); }
	public static String getInterstitialClickUrl() { return Settings.getStringOrDefault("INFO_interstitial_click_url", ""); }
	public static String getInterstitialImageName() { return Settings.getStringOrDefault("INFO_interstitial_image", "interstitial"); }
	public static long getInterstitialIntervalHours() { return Settings.getLong("INFO_interstitial_interval_hours", 24); }
	public static long getInterstitialTimeoutSeconds() { return Settings.getLong("INFO_interstitial_timeout_seconds", 5); }
	/**
	 * The caller's width and height are passed to Settings.getBitmap with the key. Landscape and
	 * portrait images come from separate keys.
	 */
	public static Bitmap getInterstitialLandscapeBitmap(int width, int height) { return Settings.getBitmap("INFO_interstitial_landscape", width, height); }
	public static Bitmap getInterstitialPortraitBitmap(int width, int height) { return Settings.getBitmap("INFO_interstitial_portrait", width, height); }

	/**
	 * Share and Twitter texts all fall back to an empty string, like most text getters here.
	 */
	public static String shareDescription() { return Settings.getStringOrDefault("INFO_share_description", ""); }
	public static String shareSubject() { return Settings.getStringOrDefault("INFO_share_subject", ""); }
	public static String shareText() { return Settings.getStringOrDefault("INFO_share_text", ""); }
	public static String shareTitle() { return Settings.getStringOrDefault("INFO_share_title", ""); }
	public static String shareUrl() { return Settings.getStringOrDefault("INFO_share_url", ""); }
	public static String twitterShareText() { return Settings.getStringOrDefault("INFO_twitter_share_text", ""); }
}
