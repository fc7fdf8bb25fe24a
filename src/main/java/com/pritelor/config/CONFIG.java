/*
 * Exposes the app's tunable behaviour as static getters. Each one looks up a key in Settings, and
 * nearly every key begins with CONFIG_. The getter passes along a hard-coded value written next to
 * the key as the second argument. A few read packaged Android resources through
 * Controller.getAppContext() or read from Theme instead, and several take their fallback from
 * another getter or from a second key. The class declares no fields, so CONFIG keeps nothing
 * between calls and no call order is needed. Only eventFeedbackInjectedFavorites and
 * deepMapShowTypes do more than one lookup: one parses a comma list, the other a JSON array.
 */
package com.pritelor.config;

import android.text.TextUtils;
import android.view.Gravity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.MultiEventPickerMain_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.multievent.MultiEventPickerTiled_Activity;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class has no state, so callers use CONFIG.name() directly and can
 * call any getter at any time. The key string inside each getter is the only thing tying it to a
 * stored value: renaming a method changes nothing, but editing a key string makes the getter read
 * a different entry.
 */
public class CONFIG {
	
	/**
	 * Reads a single boolean key with false passed as the fallback; most one-line getters in this
	 * class follow this shape with their own key and fallback.
	 */
	public static boolean alphabeticalListHeaderEnabled() { return Settings.getBoolean("CONFIG_alphabetical_list_header_enabled", false); }
	public static boolean edittextUseCustomFont() { return Settings.getBoolean("CONFIG_edittext_use_custom_font", true); }
	public static boolean favoritesIndexShowTierHeader() { return Settings.getBoolean("CONFIG_favorites_index_show_tier_header", true); }
	public static boolean mapCenterLocation() { return Settings.getBoolean("CONFIG_map_center_location", true); }
	public static boolean passwordRecoveryOpenExternal() { return Settings.getBoolean("CONFIG_password_recovery_open_external", true); }
	public static boolean settingsShowPushNotifOptin() { return Settings.getBoolean("CONFIG_settings_show_push_notif_optin", true); }
	public static boolean webviewEnableViewport() { return Settings.getBoolean("CONFIG_webview_enable_viewport", true); }
	/**
	 * The fallback is Integer.MAX_VALUE - 1, which is 2147483646. A caller that adds 1 still fits
	 * in an int, but adding 2 wraps to -2147483648.
	 */
	public static int alphabeticalListHeaderMaxLines() { return Settings.getInteger("CONFIG_alphabetical_list_header_max_lines", Integer.MAX_VALUE -1); }
	@Deprecated public static boolean enableAttendeeSearch() { return Settings.getBoolean("CONFIG_enable_attendee_search", true); }
	public static boolean favoritesShowChildEvents() { return Settings.getBoolean("CONFIG_favorites_show_child_events", true); }
	public static boolean mapEnableBoundingBox() { return Settings.getBoolean("CONFIG_map_enable_bounding_box", false); }
	public static boolean passwordlessLoginEnabled() { return Settings.getBoolean("CONFIG_passwordless_login_enabled", false); }
	/**
	 * The value comes back as raw text with "all" as the fallback. Any splitting or matching
	 * against it happens at the caller, not here.
	 */
	public static String sharableDetailTypes() { return Settings.getStringOrDefault("CONFIG_sharable_detail_types", "all"); }
	public static boolean webviewForceOfflineCaching() { return Settings.getBoolean("CONFIG_webview_force_offline_caching", true); }
	
	public static boolean alwaysHideTimezone() { return Settings.getBoolean("CONFIG_always_hide_timezone", false); }
	public static boolean enableCategoryColorInSchedule() { return Settings.getBoolean("CONFIG_enable_category_color_in_schedule", false); }
	public static boolean syncToWebButtonItemHideLoggedOut() { return Settings.getBoolean("CONFIG_sync_to_web_button_item_hide_logged_out", false); }
	public static boolean mapFilterCategories() { return Settings.getBoolean("CONFIG_map_filter_categories", true); }
	public static boolean pollShowVotesCount() { return Settings.getBoolean("CONFIG_poll_show_votes_count", true); }
	/**
	 * The key is CONFIG_share_my_pin, not share_pin. Searching for the method name and searching
	 * for the key therefore find different strings. The shareSchedule getters below have the same
	 * split: their keys use share_my_schedule.
	 */
	public static boolean sharePin() { return Settings.getBoolean("CONFIG_share_my_pin", false); }
	public static boolean webviewOpenPdfInGoogleDrive() { return Settings.getBoolean("CONFIG_webview_open_pdf_in_googledrive", true); }
	
	public static boolean analyticsSendUserId() { return Settings.getBoolean("CONFIG_analytics_send_user_id", false); }
	public static boolean enableCategoryListHeaders() { return Settings.getBoolean("CONFIG_enable_category_list_headers", true); }
	/**
	 * Both the method name and the key use the spelling favourites, unlike the favorites keys
	 * around it. A value stored under the other spelling is a different key and is not read here.
	 */
	public static boolean favouritesShowNavigationControllerToolbar() { return Settings.getBoolean("CONFIG_favourites_show_navigation_controller_toolbar", true); }
	public static boolean mapFilterFavorites() { return Settings.getBoolean("CONFIG_map_filter_favorites", true); }
	public static boolean pollSeparateDetails() { return Settings.getBoolean("CONFIG_poll_separate_details", true); }
	public static boolean sharePinUseEventLocation() { return Settings.getBoolean("CONFIG_share_my_pin_use_event_location", false); }
	/**
	 * Returned as a long with fallback 1, so this timing is limited to whole units.
	 * whatsonBannerDurationSec below is a double instead.
	 */
	public static long whatsonBannerAnimationSec() { return Settings.getLong("CONFIG_whatson_banner_animation_sec", 1); }
	
	public static boolean analyticsTrackUserId() { return Settings.getBoolean("CONFIG_analytics_track_user_id", true); }
	public static boolean enableDetailsHeaderCategoryColor() { return Settings.getBoolean("CONFIG_enable_details_header_category_color", false); }
	public static boolean feedbackEnableDidNotAttendButton() { return Settings.getBoolean("CONFIG_feedback_enable_did_not_attend_button", false); }
	public static boolean mapForceOceanMapShowCentreButton() { return Settings.getBoolean("CONFIG_map_force_ocean_map_show_centre_button", false); }
	public static boolean pollShowPvalue() { return Settings.getBoolean("CONFIG_poll_show_pvalue", true); }
	public static boolean shareScheduleEnableFriendDetails() { return Settings.getBoolean("CONFIG_share_my_schedule_enable_friend_details", true); }
	/**
	 * A double with fallback 5d, so a fractional setting such as 2.5 reaches the caller intact.
	 * Mixing it with the long animation value needs a widening or a cast at the caller.
	 */
	public static double whatsonBannerDurationSec() { return Settings.getDouble("CONFIG_whatson_banner_duration_sec", 5d); }
	
	/**
	 * With both fallbacks in place, 32 segments of 64 KB would total 2048 KB if a caller
	 * multiplies them. Each factor has its own key and can change alone.
	 */
	public static int androidMediaPlayerAudioBufferSegmentCount() { return Settings.getInteger("CONFIG_android_media_player_audio_buffer_segment_count", 32); }
	public static boolean enableDetailsSubeventHighlightFavorited() { return Settings.getBoolean("CONFIG_enable_details_subevent_highlight_favorited", false); }
	/**
	 * getString takes no fallback argument, so the value for an unset key is decided entirely
	 * inside Settings. Every getter below that calls getString rather than getStringOrDefault has
	 * this property.
	 */
	public static String feedbackEventTypeLinkEntities() { return Settings.getString("CONFIG_feedback_event_type_link_entities"); }
	public static boolean mapForceVenueList() { return Settings.getBoolean("CONFIG_map_force_venue_list", false); }
	public static boolean psnCommentsAllowInvalid() { return Settings.getBoolean("CONFIG_psn_comments_allow_invalid", true); }
	public static boolean shareScheduleEnableInvite() { return Settings.getBoolean("CONFIG_share_my_schedule_enable_invite", false); }
	public static boolean whatsonBannerSliding() { return Settings.getBoolean("CONFIG_whatson_banner_sliding", true); }
	
	public static int androidMediaPlayerAudioBufferSegmentSizeKB() { return Settings.getInteger("CONFIG_android_media_player_audio_buffer_segment_size_KB", 64); }
	public static boolean enableEventLeftImageInSchedule() { return Settings.getBoolean("CONFIG_enable_event_left_image_in_schedule", false); }
	public static String feedbackEventTypeLinkObjTypes() { return Settings.getString("CONFIG_feedback_event_type_link_obj_types"); }
	public static boolean mapHidePinFilter() { return Settings.getBoolean("CONFIG_map_hide_pin_filter", false); }
	public static int psnMessageCollectionColumnsCount() { return Settings.getInteger("CONFIG_psn_message_collection_columns_count", 2); }
	public static boolean shareScheduleFilterShowWhatson() { return Settings.getBoolean("CONFIG_share_my_schedule_filter_show_whatson", true); }
	/**
	 * The comma separator is fixed here and handed to Settings.getSplitStrings. The other
	 * array-of-strings getters that split a single setting pass the same comma.
	 */
	public static String[] whiteListUrlParams() { return Settings.getSplitStrings("CONFIG_white_list_url_params", ","); }
	
	/**
	 * The min-buffer fallback is 2000 and the min-rebuffer fallback on the next group's first line
	 * is 4000. These are two independent keys, so nothing here keeps the 1:2 ratio once either one
	 * is overridden.
	 */
	public static int androidMediaPlayerMinBufferMs() { return Settings.getInteger("CONFIG_android_media_player_min_buffer_ms", 2000); }
	@Deprecated public static boolean enableEventSearch() { return Settings.getBoolean("CONFIG_enable_event_search", true); }
	public static int feedbackHidePastEventBufferSeconds() { return Settings.getInteger("CONFIG_feedback_hide_past_event_buffer_seconds", 0); }
	public static boolean mapHideSingleRegionTopbar() { return Settings.getBoolean("CONFIG_map_hide_single_region_topbar", true); }
	public static int psnMessageCollectionColumnsCountLandscape() { return Settings.getInteger("CONFIG_psn_message_collection_columns_count_landscape", 3); }
	public static boolean shareScheduleForceSignup() { return Settings.getBoolean("CONFIG_share_my_schedule_force_signup", true); }
	
	public static int androidMediaPlayerMinRebufferMs() { return Settings.getInteger("CONFIG_android_media_player_min_rebuffer_ms", 4000); }
	public static boolean enableExportNoteDetail() { return Settings.getBoolean("CONFIG_enable_export_note_detail", true); }
	public static boolean feedbackMultiSetValidationEnabled() { return Settings.getBoolean("CONFIG_feedback_multi_set_validation_enabled", false); }
	public static int mapMaxPins() { return Settings.getInteger("CONFIG_map_max_pins", 150); }
	public static boolean psnShowAnonymousMessages() { return Settings.getBoolean("CONFIG_psn_show_anonymous_messages", false); }
	public static boolean shareScheduleLinkToAttendee() { return Settings.getBoolean("CONFIG_share_my_schedule_link_to_attendee", false); }

	public static boolean apiAppendLang() { return Settings.getBoolean("CONFIG_api_append_lang", true); }
	public static boolean enableExportNoteGlobal() { return Settings.getBoolean("CONFIG_enable_export_note_global", true); }
	public static boolean feedbackShowRequiredLegend() { return Settings.getBoolean("CONFIG_feedback_show_required_legend", true); }
	/**
	 * Three zoom offsets live under separate keys, each with fallback 0, so overriding one leaves
	 * the other two at whatever they were.
	 */
	public static int mapZoomMaxOffset() { return Settings.getInteger("CONFIG_map_zoom_max_offset", 0); }
	public static boolean quickplayDetailsHeaderEnable() { return Settings.getBoolean("CONFIG_quickplay_details_header_enable", true); }
	public static boolean shareScheduleShowPrompt() { return Settings.getBoolean("CONFIG_share_my_schedule_show_prompt", true); }

	public static int apiMaxAttempts() { return Settings.getInteger("CONFIG_api_max_attempts", 3); }
	public static boolean enableFavoritesNavbarExportAll() { return Settings.getBoolean("CONFIG_enable_favorites_navbar_export_all", false); }
	public static boolean feedbackShowSubmitButton() { return Settings.getBoolean("CONFIG_feedback_show_submit_button", true); }
	public static int mapZoomMinOffset() { return Settings.getInteger("CONFIG_map_zoom_min_offset", 0); }
	public static boolean randomizeAdBannerStartingPosition() { return Settings.getBoolean("CONFIG_randomize_ad_banner_starting_position", true); }
	/**
	 * The fallback is SocialNetwork.NONE.name(), the string "NONE", so the result can go back
	 * through SocialNetwork.valueOf. A stored string that matches no constant would make valueOf
	 * throw IllegalArgumentException.
	 */
	public static String shareScheduleSocialNetwork() { return Settings.getStringOrDefault("CONFIG_share_my_schedule_social_network", SocialNetwork.NONE.name()); }
	
	public static String aroundMeVenueDefaultTab() { return Settings.getString("CONFIG_around_me_venue_default_tab"); }
	@Deprecated public static boolean enableIndexSearch() { return Settings.getBoolean("CONFIG_enable_index_search", true); }
	/**
	 * The fallback is Long.MAX_VALUE. Adding any positive number to it wraps to a negative long in
	 * Java, so sums built on the unset value turn negative.
	 */
	public static long feedbackTimeStartOffset() { return Settings.getLong("CONFIG_feedback_time_start_offset", Long.MAX_VALUE); }
	public static int mapZoomOffset() { return Settings.getInteger("CONFIG_map_zoom_offset", 0); }
	public static int ratingPromptAttempts() { return Settings.getInteger("CONFIG_rating_prompt_attempts", 3); }
	public static boolean showAttendeeCategoryRowThumbnail() { return Settings.getBoolean("CONFIG_show_attendee_category_row_thumbnail", true); }

	public static boolean attendeeAllowProfileUpload() { return Settings.getBoolean("CONFIG_attendee_allow_profile_upload", false); }
	public static boolean enableLoginScanner() { return Settings.getBoolean("CONFIG_enable_login_scanner", false); }
	public static boolean feedbackUseScaleRating() { return Settings.getBoolean("CONFIG_feedback_use_scale_rating", false); }
	public static boolean mapsDownloadAllOverlays() { return Settings.getBoolean("CONFIG_maps_download_all_overlays", false); }
	/**
	 * The fallback passed in is a new zero-length array rather than null, and a fresh one is built
	 * on every call. registrationRestrictionValues does the same.
	 */
	public static String[] registrationAlertValues() { return Settings.getStringArrayOrDefault("CONFIG_registration_alert_values", new String[0]); }
	public static boolean showAttendeeRowThumbnail() { return Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", true); }
	
	public static boolean attendeeCategoryMandatory() { return Settings.getBoolean("CONFIG_attendee_category_mandatory", false); }
	public static boolean enableQuickPlayScheduleListIcon() { return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_icon", true); }
	public static boolean filterScreenFilterCategories() { return Settings.getBoolean("CONFIG_filter_screen_filter_categories", false); }
	public static boolean mapsUsePackaged() { return Settings.getBoolean("CONFIG_maps_use_packaged", true); }
	/**
	 * The fallback is written 0l, a long literal, to match the long return type of getLong.
	 */
	public static long registrationCutoffTimeStartBuffer() { return Settings.getLong("CONFIG_registration_cutoff_time_start_buffer", 0l); }
	public static boolean showCategoryRowAllThumbnail() { return Settings.getBoolean("CONFIG_show_category_row_all_thumbnail", false); }
	
	public static boolean attendeeJsonDataExtensions() { return Settings.getBoolean("CONFIG_attendee_json_data_extensions", false); }
	public static boolean enableQuickPlayScheduleListPlay() { return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_play", false); }
	public static boolean filterScreenFilterPrice() { return Settings.getBoolean("CONFIG_filter_screen_filter_price", false); }
	public static boolean meetingsEnabled() { return Settings.getBoolean("CONFIG_meetings_enabled", true); }
	/**
	 * The fallback is the localized R.string.warning resource, resolved through
	 * getStringFromResource rather than a literal. registrationCutoffTitleWithDefault reads the
	 * same key but lets the caller pick the fallback text.
	 */
	public static String registrationCutoffTitle() { return Settings.getStringFromResource("CONFIG_registration_cutoff_title", R.string.warning);	}
	public static boolean showCategoryRowThumbnail() { return Settings.getBoolean("CONFIG_show_category_row_thumbnail", true); }

	public static boolean attendeeMultiExternalAccount() { return Settings.getBoolean("CONFIG_attendee_multi_external_account", false); }
	public static boolean enableReminders() { return Settings.getBoolean("CONFIG_enable_reminders", true); }
	public static boolean filterScreenFilterTimeSlider() { return Settings.getBoolean("CONFIG_filter_screen_filter_time_slider", false); }
	public static boolean meridianMapsEnabled() { return Settings.getBoolean("CONFIG_meridian_maps_enabled", false); }
	public static String[] registrationRestrictionValues() { return Settings.getStringArrayOrDefault("CONFIG_registration_restriction_values", new String[0]); }
	public static boolean showDetailsHeaderSubtitle() { return Settings.getBoolean("CONFIG_show_details_header_subtitle", true); }
	
	public static boolean attendeeMultiProfile() { return Settings.getBoolean("CONFIG_attendee_multi_profile", true); }
	public static boolean enableScheduleTabTopFilter() { return Settings.getBoolean("CONFIG_enable_schedule_tab_top_filter", false); }
	public static boolean filterScreenFilterTopFilter() { return Settings.getBoolean("CONFIG_filter_screen_filter_top_filter", false); }
	/**
	 * The banner and catalog refresh intervals sit under separate keys, and both fall back to 60
	 * minutes.
	 */
	public static int multiEventBannerRefreshIntervalMinutes() { return Settings.getInteger("CONFIG_multi_event_banner_refresh_interval_minutes", 60); }
	public static boolean satelliteMapView() { return Settings.getBoolean("CONFIG_satellite_map_view", false); }
	public static boolean showDetailsSubtitleCategories() { return Settings.getBoolean("CONFIG_show_details_subtitle_categories", true); }
	
	/**
	 * null is passed as the fallback for both tab keys here, so callers may receive null.
	 * networkingTabs passes "" instead.
	 */
	public static String attendeeTabs() { return Settings.getStringOrDefault("CONFIG_attendee_tabs", null); }
	public static String attendeeListTabs() { return Settings.getStringOrDefault("CONFIG_attendee_list_tabs", null); }
	public static boolean enableScheduleTopfilterSelectorRollover() { return Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", false); }
	public static boolean filterScreenFriends() { return Settings.getBoolean("CONFIG_filter_screen_friends", false); }
	public static int multiEventCatalogRefreshIntervalMinutes() { return Settings.getInteger("CONFIG_multi_event_catalog_refresh_interval_minutes", 60); }
	/**
	 * The fallback is a SimpleDateFormat-style pattern: EEEE gives the full weekday name, MMMM the
	 * full month name, and dd a two-digit day of month.
	 */
	public static String scheduleCalendarFullFormat() { return Settings.getStringOrDefault("CONFIG_schedule_calendar_full_format", "EEEE, MMMM dd"); }
	public static boolean showEventRowThumbnail() { return Settings.getBoolean("CONFIG_show_event_row_thumbnail", true); }
	
	public static boolean attendeesEnableProfileEditing() { return Settings.getBoolean("CONFIG_attendees_enable_profile_editing", false); }
	public static boolean enableSearch() { return Settings.getBoolean("CONFIG_enable_search", true); }		
	public static boolean findMyLocation() { return Settings.getBoolean("CONFIG_find_my_location", true); }		
	public static boolean multiEventDirectLaunch() { return Settings.getBoolean("CONFIG_multi_event_direct_launch", false); }
	public static String scheduleCalendarStyle() { return Settings.getStringOrDefault("CONFIG_schedule_calendar_style", "short"); }
	/**
	 * The fallback is itself a lookup. If CONFIG_index_details_show_event_row_thumbnail is unset,
	 * the result comes from CONFIG_show_event_row_thumbnail, and then from true if that key is
	 * unset too. Java evaluates the argument before the call, so showEventRowThumbnail() runs on
	 * every call even when the first key is set.
	 */
	public static boolean indexDetailsShowEventRowThumbnail() { return Settings.getBoolean("CONFIG_index_details_show_event_row_thumbnail", showEventRowThumbnail()); }
	
	public static boolean authenticationMandatoryForDocuments() { return Settings.getBoolean("CONFIG_authentication_mandatory_for_documents", false); }
	/**
	 * Deprecated like the other search getters. It reads CONFIG_enable_search_topfilters with
	 * fallback false, while the non-deprecated enableSearch uses a different key with fallback
	 * true.
	 */
	@Deprecated public static boolean enableSearchTopfilters() { return Settings.getBoolean("CONFIG_enable_search_topfilters", false); }
	public static boolean forceDetailEventView() { return Settings.getBoolean("CONFIG_force_detail_event_view", false); }
	public static boolean multieventMainShowPreviousSection() { return Settings.getBoolean("CONFIG_multievent_main_show_previous_section", false); }
	public static boolean scheduleCategoryFilterAnd() { return Settings.getBoolean("CONFIG_schedule_category_filter_and", false); }
	public static boolean showIndexRowSubtitle() { return Settings.getBoolean("CONFIG_show_index_row_subtitle", true); }
	
	public static boolean authorizeMandatory() { return Settings.getBoolean("CONFIG_authorize_mandatory", false); }
	public static boolean enableShareMySchedule() { return Settings.getBoolean("CONFIG_enable_share_my_schedule", true); }
	public static boolean forceTime24Hours() { return Settings.getBoolean("CONFIG_force_time_24_hours", false); }
	/**
	 * The fallback is -1, a negative number, so it is distinct from any stored count of zero or
	 * more.
	 */
	public static int multieventMainShowXDaysInPast() { return Settings.getInteger("CONFIG_multievent_main_show_x_days_in_past", -1); }
	public static String scheduleCountdownEndDatetime() { return Settings.getString("CONFIG_schedule_countdown_end_datetime"); }
	public static boolean showIndexRowSubtitle2() { return Settings.getBoolean("CONFIG_show_index_row_subtitle2", true); }
	
	/**
	 * 5 * 60 is computed in int as 300, and the long literal 1000l makes the final multiply long,
	 * giving 300000.
	 */
	public static long auxAttendeesLifetime() { return Settings.getLong("CONFIG_aux_attendees_lifetime", 5 * 60 * 1000l); }
	public static boolean enableSubcategoryListHeaders() { return Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false); }
	/**
	 * 86400 is 24 * 60 * 60, the number of seconds in one day.
	 */
	public static long friendCommonFavoritesCutoffSeconds() { return Settings.getLong("CONFIG_friend_common_favorites_cutoff_seconds", 86400l); }
	/**
	 * Reads a packaged boolean resource through Controller.getAppContext() instead of Settings. A
	 * CONFIG_multievent_picker_enable_about_screen entry in Settings is therefore never consulted
	 * by this getter.
	 */
	public static boolean multieventPickerEnableAboutScreen() { return Controller.getAppContext().getResources().getBoolean(R.bool.CONFIG_multievent_picker_enable_about_screen); }
	public static String scheduleCountdownMessageAfter() { return Settings.getString("CONFIG_schedule_countdown_message_after"); }
	public static boolean showIndexRowThumbnail() { return Settings.getBoolean("CONFIG_show_index_row_thumbnail", true); }
	
	public static boolean barcodeScannerEnableGoogleVision() { return Settings.getBoolean("CONFIG_barcode_scanner_enable_google_vision", true); }
	public static boolean enableTablet() { return Settings.getBoolean("CONFIG_enable_tablet", true);	}
	public static JSONArray gameCodeInputMethods() { return Settings.getJsonArray("CONFIG_game_code_input_methods"); }
	public static boolean multiEventShowSorts() { return Settings.getBoolean("CONFIG_multi_event_show_sorts", false); }
	public static String scheduleCountdownMessageDuring() { return Settings.getString("CONFIG_schedule_countdown_message_during"); }
	public static boolean showMapVenueList() { return Settings.getBoolean("CONFIG_show_map_venue_list", true); }
	
	/**
	 * The int literal 1500 is widened to long when passed to getLong.
	 */
	public static long barcodeScannerRepeatDelayMilliseconds() { return Settings.getLong("CONFIG_barcode_scanner_repeat_delay_milliseconds", 1500); }
	@Deprecated public static boolean enableVenueSearch() { return Settings.getBoolean("CONFIG_enable_venue_search", true); }
	
	public static boolean actionsFeedbackActionEnabled() { return Settings.getBoolean("CONFIG_actions_feedback_action_enabled", false); }
	public static boolean multieventSortPreviousAllCategoriesDesc() { return Settings.getBoolean("CONFIG_multievent_sort_previous_all_categories_desc", false); }
	public static String scheduleCountdownTargetDatetime() { return Settings.getString("CONFIG_schedule_countdown_target_datetime"); }
	public static boolean showMeetingRowThumbnail() { return Settings.getBoolean("CONFIG_show_meeting_row_thumbnail", false); }
	
	public static boolean beaconAllEnable() { return Settings.getBoolean("CONFIG_beacon_all_enable", false); }
	public static String evaluationBannerLinkUrl() { return Settings.getString("CONFIG_evaluation_banner_link_url"); }
	public static boolean gameSaveActionsBeforeLogin() { return Settings.getBoolean("CONFIG_game_save_actions_before_login", false); }
	/**
	 * The fallback is Gravity.START, so the stored int is expected to use Android Gravity flag
	 * values; for example, Gravity.CENTER is 17. The other tile alignment getters below use the
	 * same fallback.
	 */
	public static int multiEventTileSectionHeaderTitleAlignment() { return Settings.getInteger("CONFIG_multi_event_tile_section_header_title_alignment", Gravity.START); }
	public static boolean scheduleEnableNameIndexSections() { return Settings.getBoolean("CONFIG_schedule_enable_name_index_sections", false); }
	public static boolean showMyProfileLogoutButton() { return Settings.getBoolean("CONFIG_show_my_profile_logout_button", false); }
	
	public static String beaconAndroidDeniedOsVersions() { return Settings.getStringOrDefault("CONFIG_beacon_android_denied_os_versions", ""); }
	public static String evaluationBannerPictureUrl() { return Settings.getString("CONFIG_evaluation_banner_picture_url"); }
	public static boolean googleAnalyticsAnonymizeIp() { return Settings.getBoolean("CONFIG_google_analytics_anonymize_ip", false); }
	/**
	 * Reads from Theme.getIntOrDefault, not Settings, with fallback 0. The shadow radius getter a
	 * few lines down does the same, so these two keys live with the theme values.
	 */
	public static int multiEventTileSectionHeaderTitleShadowOffset() { return Theme.getIntOrDefault("CONFIG_multi_event_tile_section_header_title_shadow_offset", 0); }
	public static boolean scheduleShowFilterIcon() { return Settings.getBoolean("CONFIG_schedule_show_filter_icon", true); }
	public static boolean showPasswordInputText() { return Settings.getBoolean("CONFIG_show_password_input_text", false); }
	
	/**
	 * The caller supplies the fallback, so the effective value for an unset CONFIG_about_sections
	 * differs from one call site to the next.
	 */
	public static String aboutSectionsWithDefault(String defaultValue) { return Settings.getStringOrDefault("CONFIG_about_sections", defaultValue); }
	public static String beaconAndroidDevices() { return Settings.getString("CONFIG_beacon_android_devices"); }
	public static boolean eventDetailsScheduleEventShowTimeOnly() { return Settings.getBoolean("CONFIG_event_details_schedule_event_show_time_only", false); }
	public static boolean hasSideMenuAd() { return Settings.getBoolean("CONFIG_has_side_menu_ad", false); }
	public static int multiEventTileSectionHeaderTitleShadowRadius() { return Theme.getIntOrDefault("CONFIG_multi_event_tile_section_header_title_shadow_radius", 0); }
	public static boolean scheduleFilterTimeEnableVibration() { return Settings.getBoolean("CONFIG_schedule_filter_time_enable_vibration", false); }
	public static boolean showPendingFeedbackFavoriteIcon() { return Settings.getBoolean("CONFIG_show_pending_feedback_favorite_icon", true); }
	
	public static boolean aboutDisplayAppSettings() { return Settings.getBoolean("CONFIG_about_display_app_settings", true); }
	/**
	 * The fallback is the literal "UA_Geofence", used verbatim whenever the key has no value.
	 */
	public static String beaconGeofenceAttribute() { return Settings.getStringOrDefault("CONFIG_beacon_geofence_attribute", "UA_Geofence"); }
	// Comma-separated ids; blank, unparsable or non-positive entries are skipped
	public static List<Long> eventFeedbackInjectedFavorites() {
		// Read once into ids. The "" fallback is caught by the isEmpty test below, so an unset key
		// yields an empty list rather than an error.
		String ids = Settings.getStringOrDefault("CONFIG_event_feedback_injected_favorites", "");
		// A new list is built on every call, so callers may sort or add to it without affecting
		// other callers.
		List<Long> injectedIds = new ArrayList<Long>(); 
		if (!TextUtils.isEmpty(ids)) {
			// String.split drops trailing empty pieces but keeps leading and inner ones. For
			// example, ",5,,7," splits to "", "5", "", "7", and the empty ones are filtered on the
			// next line.
			for (String id : ids.split(",")) {
				// Skipping empty pieces here keeps "" away from the parser, so inputs like "5,,7"
				// lose only the gap.
				if (!TextUtils.isEmpty(id)) {
					// null is passed as the fallback, so an unparsable piece such as "abc" comes
					// back as a null Long rather than a number.
					Long longId = MathUtil.parseLongOrDefault(id, null);
					// The null check must come first, because comparing a null Long with 0 would
					// unbox it and throw NullPointerException. Zero and negative ids fail the
					// second test, so "12,0,-3" yields only 12. Duplicates are kept in order, so
					// "4,4" yields 4 then 4.
					if (longId != null && longId > 0) {
						injectedIds.add(longId);
					}
				}
			}
		}
		// Never null: at worst the list is empty.
		return injectedIds;
	}
	public static boolean hideAnonymousStreamMessagingCheckBox() { return Settings.getBoolean("CONFIG_hide_anonymous_stream_messaging_check_box", false); }
	public static boolean multiEventTileSectionHeaderTitleUppercase() { return Settings.getBoolean("CONFIG_multi_event_tile_section_header_title_uppercase", false); }
	/**
	 * The fallback is the packaged R.integer.midnight_hour resource. It is looked up on every
	 * call, even when the key is set, because Java evaluates the argument before getInteger runs.
	 */
	public static int scheduleHourDayStart() { return Settings.getInteger("CONFIG_schedule_hour_day_start", Controller.getAppContext().getResources().getInteger(R.integer.midnight_hour)); }
	public static boolean showSideMenuPidIcon() { return Settings.getBoolean("CONFIG_show_side_menu_pid_icon", true); }

	public static boolean aboutDisplayPoweredBy() { return Settings.getBoolean("CONFIG_about_display_powered_by", true); }
	public static boolean beaconGimbalAllEnable() { return Settings.getBoolean("CONFIG_beacon_gimbal_all_enable", true); }
	/**
	 * The fallback is an SQL ordering list. Rows sort by event.sort_order, then by event.name
	 * compared case-insensitively through SQLite's COLLATE NOCASE, then by event.time_start. An
	 * override must be valid in the same position of a query.
	 */
	public static String eventListOrderBy() { return Settings.getStringOrDefault("CONFIG_event_list_order_by", "event.sort_order, event.name COLLATE NOCASE, event.time_start"); }
	public static boolean hideZeroMinutes() { return Settings.getBoolean("CONFIG_hide_zero_minutes", false); }
	public static boolean multiEventTileShowIcon() { return Settings.getBoolean("CONFIG_multi_event_tile_show_icon", true); }
	public static boolean scheduleSelectClosestDay() { return Settings.getBoolean("CONFIG_schedule_select_closest_day", true); }
	public static boolean showSideMenuSearch() { return Settings.getBoolean("CONFIG_show_side_menu_search", false); }

	public static boolean aboutDisplayRateThisApp() { return Settings.getBoolean("CONFIG_about_display_rate_this_app", true); }
	public static boolean categoryColorInScheduleAllowLeftJoin() { return Settings.getBoolean("CONFIG_category_color_in_schedule_allow_left_join", false); }
	public static boolean eventRegistrationNoRequest() { return Settings.getBoolean("CONFIG_event_registration_no_request", false); }
	public static boolean ignoreMuteButton() { return Settings.getBoolean("CONFIG_ignore_mute_button", false); }
	public static boolean multiEventTileShowSubtitle() { return Settings.getBoolean("CONFIG_multi_event_tile_show_subtitle", true); }
	public static boolean scheduleShowAll() { return Settings.getBoolean("CONFIG_schedule_show_all", false); }
	public static boolean showSponsorsUpfront() { return Settings.getBoolean("CONFIG_show_sponsors_upfront", true); }

	public static boolean aboutDisplaySendFeedback() { return Settings.getBoolean("CONFIG_about_display_send_feedback", true); }
	public static boolean categoryListHideAllCell() { return Settings.getBoolean("CONFIG_category_list_hide_all_cell", false); }
	public static boolean eventRegistrationPopupEnabled() { return Settings.getBoolean("CONFIG_event_registration_popup_enabled", true); }
	/**
	 * Falls back to the single word "manual" as plain text; any list handling is left to the
	 * caller.
	 */
	public static String importProfileSources() { return Settings.getStringOrDefault("CONFIG_import_profile_sources", "manual"); }
	public static boolean multiEventTileShowTitle() { return Settings.getBoolean("CONFIG_multi_event_tile_show_title", true); }
	public static boolean scrollCalendarShowAllDaysWithPermission() { return Settings.getBoolean("CONFIG_scroll_calendar_show_all_days_with_permission", true); }
	/**
	 * Chains the same way as indexDetailsShowEventRowThumbnail. It reads
	 * CONFIG_venue_details_show_event_row_thumbnail first, then CONFIG_show_event_row_thumbnail,
	 * then true, and the inner lookup runs on every call.
	 */
	public static boolean venueDetailsShowEventRowThumbnail() { return Settings.getBoolean("CONFIG_venue_details_show_event_row_thumbnail", showEventRowThumbnail()); }

	public static boolean aboutDisplayTellAFriend() { return Settings.getBoolean("CONFIG_about_display_tell_a_friend", true); }
	public static String changePhotoSources() { return Settings.getString("CONFIG_change_photo_sources"); }
	public static boolean eventRegistrationPopupNegativeEnabled() { return Settings.getBoolean("CONFIG_event_registration_popup_negative_enabled", true); }
	public static int indexCategoriesLevels() { return Settings.getInteger("CONFIG_index_categories_levels", 1); }
	public static int multiEventTileSubtitleAlignment() { return Settings.getInteger("CONFIG_multi_event_tile_subtitle_alignment", Gravity.START); }
	/**
	 * Returned as a float with fallback 1f, so fractional values such as 0.5 are kept.
	 */
	public static float searchAutomaticExecutionDelay() { return Settings.getFloat("CONFIG_search_automatic_execution_delay", 1f); }
	public static boolean showVenueRowThumbnail() { return Settings.getBoolean("CONFIG_show_venue_row_thumbnail", true); }
	
	public static boolean aboutSectionsShowLeftImage() { return Settings.getBoolean("CONFIG_about_sections_show_left_image", true); }
	public static boolean conflictFavoriteCheckEnable() { return Settings.getBoolean("CONFIG_conflict_favorite_check_enable", false); }
	public static boolean eventRegistrationPopupPositiveEnabled() { return Settings.getBoolean("CONFIG_event_registration_popup_positive_enabled", true); }
	public static boolean indexCategoryCountChildrenDistinct() { return Settings.getBoolean("CONFIG_index_category_count_children_distinct", true); }
	public static int multiEventTileSubtitleLines() { return Settings.getInteger("CONFIG_multi_event_tile_subtitle_lines", 1); }
	public static boolean searchFilterShowWhatson() { return Settings.getBoolean("CONFIG_search_filter_show_whatson", false); }
	public static boolean signupOpenExternal() { return Settings.getBoolean("CONFIG_signup_open_external", true); }
	
	public static boolean accessRestrictionUserRolesEnabled() { return Settings.getBoolean("CONFIG_access_restriction_user_roles_enabled", false); }
	public static boolean conflictRegistrationCheckRequiredOnly() { return Settings.getBoolean("CONFIG_conflict_registration_check_required_only", true); }
	public static boolean eventRegistrationPopupTitleEnabled() { return Settings.getBoolean("CONFIG_event_registration_popup_title_enabled", true); }
	public static boolean indexCategoryShowAllInParent() { return Settings.getBoolean("CONFIG_index_category_show_all_in_parent", false); }
	public static boolean multiEventTileSubtitleUppercase() { return Settings.getBoolean("CONFIG_multi_event_tile_subtitle_uppercase", false); }
	/**
	 * Both the extra join and the extra where on the following getter fall back to "". A caller
	 * that pastes them into a query gets nothing added when they are unset.
	 */
	public static String searchIndexExtraJoin() { return Settings.getStringOrDefault("CONFIG_search_index_extra_join", ""); }
	public static boolean skipDownloadDbDialogOnWifi() { return Settings.getBoolean("CONFIG_skip_download_db_dialog_on_wifi", false); }

	public static boolean actionbarShowSearchText() { return Settings.getBoolean("CONFIG_actionbar_show_search_text", false); }
	public static boolean conflictRegistrationConflictCheckEnable() { return Settings.getBoolean("CONFIG_conflict_registration_conflict_check_enable", false); }
	public static boolean eventShowDistance() { return Settings.getBoolean("CONFIG_event_show_distance", true); }
	public static boolean indexScheduleSectionFallthroughToVenue() { return Settings.getBoolean("CONFIG_index_schedule_section_fallthrough_to_venue", false); }
	public static int multiEventTileTitleAlignment() { return Settings.getInteger("CONFIG_multi_event_tile_title_alignment", Gravity.START); }
	public static String searchIndexExtraWhere() { return Settings.getStringOrDefault("CONFIG_search_index_extra_where", ""); }
	/**
	 * The fallback "Sponsors" is a fixed literal, not a string resource, so it is the same text in
	 * every locale.
	 */
	public static String sponsorsCategoryName() { return Settings.getStringOrDefault("CONFIG_sponsors_category_name", "Sponsors"); }
	
	public static boolean actionbarShowVenueListText() { return Settings.getBoolean("CONFIG_actionbar_show_venue_list_text", false); }
	/**
	 * Uses getJsonArray with no fallback, so an unset or malformed value is handled entirely
	 * inside Settings. gameCodeInputMethods behaves the same way.
	 */
	public static JSONArray createAccountFields() { return Settings.getJsonArray("CONFIG_create_account_fields"); }
	public static String[] excludedIndexDisplayTypesNonLoggedIn() { return Settings.getSplitStrings("CONFIG_excluded_index_display_types_non_logged_in", ","); }
	public static boolean indexShowEventCount() { return Settings.getBoolean("CONFIG_index_show_event_count", true); }
	public static int multiEventTileTitleLines() { return Settings.getInteger("CONFIG_multi_event_tile_title_lines", 1); }
	public static boolean searchLegacyEnabled() { return Settings.getBoolean("CONFIG_search_legacy_enabled", true); }
	public static boolean startStopTimeDisplay() { return Settings.getBoolean("CONFIG_start_stop_time_display", false); }
	
	public static boolean actionbarShowVenueMapText() { return Settings.getBoolean("CONFIG_actionbar_show_venue_map_text", false); }
	/**
	 * 60 * 15 evaluates to 900.
	 */
	public static int databaseCheckMinDelaySeconds() { return Settings.getInteger("CONFIG_database_check_min_delay_seconds", 60 * 15); }
	public static boolean favNotesIndexUseDefaultHeader() { return Settings.getBoolean("CONFIG_fav_notes_index_use_default_header", false); }
	/**
	 * 60 * 5 evaluates to 300.
	 */
	public static int indoorFootfallTrackSyncDelay() { return Settings.getInteger("CONFIG_indoor_footfall_track_sync_delay", 60 * 5); }
	public static boolean multiEventTileTitleUppercase() { return Settings.getBoolean("CONFIG_multi_event_tile_title_uppercase", false); }
	/**
	 * Deprecated, and not an alias of searchMinimumCharacterLength. This one reads
	 * CONFIG_search_min_char with fallback 2, while the other reads
	 * CONFIG_search_minimum_character_length with fallback 3. Switching callers between them can
	 * change behaviour when neither key is set.
	 */
	@Deprecated public static int searchMinChar() { return Settings.getInteger("CONFIG_search_min_char", 2); }
	public static boolean subCategoryListHideAllCell() { return Settings.getBoolean("CONFIG_sub_category_list_hide_all_cell", false); }
	
	public static boolean actionsEnableLeaderboard() { return Settings.getBoolean("CONFIG_actions_enable_leaderboard", true); }
	public static int dbDownloadPromptInterval() { return Settings.getInteger("CONFIG_db_download_prompt_interval", 30); }
	/**
	 * The fallback JSON holds three tabs, each with tab_name, type, sql_table and style fields;
	 * style is "fav" in all three. Parsing is done by getJsonArrayOrDefault.
	 */
	public static JSONArray favTabs() { return Settings.getJsonArrayOrDefault("CONFIG_fav_tabs", "[{\"tab_name\":\"Schedule\",\"type\":\"e\",\"sql_table\":\"event\",\"style\": \"fav\"}, {\"tab_name\":\"Speaker\",\"type\":\"et\",\"sql_table\":\"event_type\",\"style\": \"fav\"}, {\"tab_name\":\"Venue\",\"type\":\"v\",\"sql_table\":\"venue\",\"style\": \"fav\"}]"); }
	/**
	 * The fallback is a fixed https address written into the code, used whenever the key has no
	 * value.
	 */
	public static String indoorFootfallTrackUrl() { return Settings.getStringOrDefault("CONFIG_indoor_footfall_track_url", "https://util.provider.example/indoor/track"); }
	public static int multiMessageDelaySeconds() { return Settings.getInteger("CONFIG_multi_message_delay_seconds", 5); }
	public static int searchMinimumCharacterLength() { return Settings.getInteger("CONFIG_search_minimum_character_length", 3); }
	public static boolean subCategoryRecordsAmtInCellHide() { return Settings.getBoolean("CONFIG_sub_category_records_amt_in_cell_hide", false); }

	public static boolean actionsEnableRules() { return Settings.getBoolean("CONFIG_actions_enable_rules", true); }
	public static String deepMap() { return Settings.getStringOrDefault("CONFIG_deep_map", ""); }
	public static int favoriteDegreeMax() { return Settings.getInteger("CONFIG_favorite_degree_max", 2); }
	public static boolean indoorFootfallTrackingEnabled() { return Settings.getBoolean("CONFIG_indoor_footfall_tracking_enabled", false); }
	public static boolean multiPickerEnableSearch() { return Settings.getBoolean("CONFIG_multi_picker_enable_search", true); }
	/**
	 * The limit comes back as the String "30", not an int, so callers receive text.
	 * venueEventsQueryLimit and addTagsSearchLimit work the same way.
	 */
	public static String searchResultsLimit() { return Settings.getStringOrDefault("CONFIG_search_results_limit", "30"); }
	/**
	 * 5 * 60l evaluates to 300 as a long.
	 */
	public static long syncDelay() { return Settings.getLong("CONFIG_sync_delay", 5 * 60l); }

	public static boolean actionsEnabled() { return Settings.getBoolean("CONFIG_actions_enabled", true); }
	public static JSONArray deepMapShowTypes() { 
		try {
			// The stored or fallback text is parsed into a new JSONArray on every call. The
			// fallback has twelve objects, each with value 250. Type 9 appears twice, once without
			// a subtype and once with subtype 1, and type 5 appears with seven different subtypes.
			return new JSONArray(Settings.getStringOrDefault("CONFIG_deep_map_show_types", "[\n  {\n    \"type\": 6,\n    \"value\": 250\n  },\n  {\n    \"type\": 7,\n    \"value\": 250\n  },\n  {\n    \"type\": 9,\n    \"value\": 250\n  },\n  {\n    \"type\": 21,\n    \"value\": 250\n  },\n  {\n    \"type\": 5,\n    \"subtype\": 54,\n    \"value\": 250\n  },\n  {\n    \"type\": 5,\n    \"subtype\": 88,\n    \"value\": 250\n  },\n  {\n    \"type\": 5,\n    \"subtype\": 89,\n    \"value\": 250\n  },\n  {\n    \"type\": 5,\n    \"subtype\": 101,\n    \"value\": 250\n  },\n  {\n    \"type\": 5,\n    \"subtype\": 102,\n    \"value\": 250\n  },\n  {\n    \"type\": 5,\n    \"subtype\": 103,\n    \"value\": 250\n  },\n  {\n    \"type\": 5,\n    \"subtype\": 1,\n    \"value\": 250\n  },\n  {\n    \"type\": 9,\n    \"subtype\": 1,\n    \"value\": 250\n  }\n]"));
		} catch (JSONException e) {
			// A JSONException can only come from the text being parsed, which in practice means a
			// malformed stored value. It is logged under the tag CONFIG instead of being thrown.
			Log.warn("CONFIG", "JSON Error", e);
			// On a parse failure, callers get an empty array rather than null, so they can loop
			// over the result without a check.
			return new JSONArray();
		}
	}
	public static boolean favoriteDegreeShowPopup() { return Settings.getBoolean("CONFIG_favorite_degree_show_popup", true); }
	public static boolean instagramHideCameraButton() { return Settings.getBoolean("CONFIG_instagram_hide_camera_button", false); }
	
	/**
	 * The fallback class depends on another key. If CONFIG_multievent_picker_tiled is true,
	 * MultiEventPickerTiled_Activity is passed; otherwise MultiEventPickerMain_Activity. Either is
	 * then handed to Util.getClassForKey together with CONFIG_multievent_picker_class.
	 */
	public static Class<?> multieventPickerClass() { return Util.getClassForKey("CONFIG_multievent_picker_class", multieventPickerTiled() ? MultiEventPickerTiled_Activity.class: MultiEventPickerMain_Activity.class); }
	@Deprecated public static boolean searchShowEventCategory() { return Settings.getBoolean("CONFIG_search_show_event_category", false); }
	@Deprecated public static boolean searchShowEventTypeCategory() { return Settings.getBoolean("CONFIG_search_show_event_type_category", false); }
	public static boolean syncLoginUseMergeId() { return Settings.getBoolean("CONFIG_sync_login_use_mergeid", true); }
	public static boolean syncShowLogoutInBottombar() { return Settings.getBoolean("CONFIG_sync_show_logout_in_bottombar", false); }
	
	public static boolean actionsForceLeaderboardEnabled() { return Settings.getBoolean("CONFIG_actions_force_leaderboard_enabled", false); }
	public static String defaultTimezone() { return Settings.getString("CONFIG_default_timezone"); }
	public static boolean favoriteIconNameWithRank() { return Settings.getBoolean("CONFIG_favorite_icon_name_with_rank", false); }
	public static boolean interstitialSkipButtonEnabled() { return Settings.getBoolean("CONFIG_interstitial_skip_button_enabled", true); }
	/**
	 * Read by multieventPickerClass to choose its fallback activity class, so changing this key
	 * changes that getter's result whenever no explicit class key is set.
	 */
	public static boolean multieventPickerTiled() { return Settings.getBoolean("CONFIG_multievent_picker_tiled", false); }
	
	/**
	 * The fallback is the result of actionsEnableLeaderboard(), whose own fallback is true. When
	 * neither key is set, this returns true; when only the leaderboard key is set to false, this
	 * also returns false.
	 */
	public static boolean actionsHeaderShowRank() { return Settings.getBoolean("CONFIG_actions_header_show_rank", actionsEnableLeaderboard()); }
	public static int descriptionShowMoreMaxLines() { return Settings.getInteger("CONFIG_description_show_more_max_lines", 4); }
	public static String favoriteSyncEmailSupport() { return Settings.getString("CONFIG_favorite_sync_email_support"); }
	public static boolean introEnableBottomBarNegativeButton() { return Settings.getBoolean("CONFIG_intro_enable_bottom_bar_negative_button", false); }
	public static boolean multiEventUseLegacy() { return Settings.getBoolean("CONFIG_multi_event_use_legacy", false); }
	/**
	 * Returns a JSONObject from getJsonObject with no fallback argument.
	 */
	public static JSONObject sessionLive() { return Settings.getJsonObject("CONFIG_session_live"); }
	/**
	 * 60 * 1000l evaluates to 60000 as a long.
	 */
	public static long ticketSyncWindow() { return Settings.getLong("CONFIG_ticket_sync_window", 60 * 1000l); }
	
	public static boolean actionsHeaderShowScore() { return Settings.getBoolean("CONFIG_actions_header_show_score", true); }
	public static boolean detailFeedbackShowAtTimeStart() { return Settings.getBoolean("CONFIG_detail_feedback_show_at_time_start", false); }
	public static boolean favoriteSyncFavoritableValidationDialog() { return Settings.getBoolean("CONFIG_favorite_sync_favoritable_validation_dialog", false); }
	public static boolean introEnableSkipAll() { return Settings.getBoolean("CONFIG_intro_enable_skip_all", false); }
	public static boolean myProfileShowSettings() { return Settings.getBoolean("CONFIG_my_profile_show_settings", true); }
	/**
	 * A date pattern: MMMM is the full month name, dd a two-digit day, 'at' a quoted literal word,
	 * h the hour on a 12-hour clock, mm minutes, and a the AM/PM marker.
	 */
	public static String sessionLiveMessageDateFormat() { return Settings.getStringOrDefault("CONFIG_session_live_message_date_format", "MMMM dd 'at' h:mm a"); }
	public static boolean urbanAirshipNamedUserEnabled() { return Settings.getBoolean("CONFIG_urban_airship_named_user_enabled", false); }

	public static boolean actionsShowPointsOnDetail() { return Settings.getBoolean("CONFIG_actions_show_points_on_detail", true); }
	public static boolean detailsEnableBlurredBg() { return Settings.getBoolean("CONFIG_details_enable_blurred_bg", false); }
	public static String favoriteSyncForgotPassword() { return Settings.getString("CONFIG_favorite_sync_forgot_password"); }
	public static boolean favoriteSyncEnableExternalSync() { return Settings.getBoolean("CONFIG_favorite_sync_enable_external_sync", true); }
	public static boolean myProfileShowSettingsInTopBar() { return Settings.getBoolean("CONFIG_my_profile_show_settings_in_top_bar", true); }
	public static String sessionLiveMessageLocale() { return Settings.getString("CONFIG_session_live_message_locale"); }
	public static boolean urbanAirshipRegisterOriginalSerialTagsEnabled() { return Settings.getBoolean("CONFIG_urban_airship_register_original_serial_tags_enabled", true); }
	
	public static boolean actionsShowScanButtonInBottomBar() { return Settings.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", true); }
	public static boolean detailsHeaderPictureZoomIcEnable() { return Settings.getBoolean("CONFIG_details_header_picture_zoom_ic_enable", false); }
	/**
	 * Passes the raw string from getString straight to Util.loadClass with no fallback class, so
	 * the result for an unset key depends on how those two methods handle it.
	 */
	public static Class<?> favoriteSyncGetMyEventsClass() { return Util.loadClass(Settings.getString("CONFIG_favorite_sync_getmyevents_class")); }
	/**
	 * Like multieventPickerEnableAboutScreen, this reads a packaged R.bool resource through the
	 * application context, not Settings.
	 */
	public static boolean multiDbPickerEnabled() { return Controller.getAppContext().getResources().getBoolean(R.bool.CONFIG_multi_db_picker); }
	public static String myProfileTile() { return Settings.getStringOrDefault("CONFIG_my_profile_tile", ""); }
	public static boolean settingsShowAnalyticsOptin() { return Settings.getBoolean("CONFIG_settings_show_analytics_optin", false); }
	public static boolean urbanAirshipRegisterTopFilterNameTagsEnabled() { return Settings.getBoolean("CONFIG_urban_airship_register_top_filter_name_tags_enabled", true); }

	public static boolean actionsShowScanButtonOnDetail() { return Settings.getBoolean("CONFIG_actions_show_scan_button_on_detail", true); }
	/**
	 * The fallback is detailsEnableBlurredBg(), which itself falls back to false. With neither key
	 * set this returns false, and setting only the blurred-background key to true makes this true
	 * as well.
	 */
	public static boolean detailsTransparentActionBarEnabled() { return Settings.getBoolean("CONFIG_details_transparent_action_bar_enabled", detailsEnableBlurredBg()); }
	public static String favoriteSyncNewAccount() { return Settings.getString("CONFIG_favorite_sync_new_account"); }
	public static int listShowMoreThreshold() { return Settings.getInteger("CONFIG_list_show_more_threshold", 3); }
	public static String networkingTabs() { return Settings.getStringOrDefault("CONFIG_networking_tabs", ""); }
	public static boolean settingsShowAnalyticsTrackUserId() { return Settings.getBoolean("CONFIG_settings_show_analytics_track_user_id", true); }
	public static boolean userProfileBlurredBgEnabled() { return Settings.getBoolean("CONFIG_user_profile_blurred_bg_enabled", true); }

	public static boolean actionsShowScanButtonOnMain() { return Settings.getBoolean("CONFIG_actions_show_scan_button_on_main", true); }
	/**
	 * Two keys joined with ||, so the second is not read when the first is true. With neither set:
	 * false || !true gives false. If only CONFIG_disable_local_time_display is false: false ||
	 * !false gives true. If CONFIG_show_device_time is true, the result is true regardless of the
	 * other key.
	 */
	public static boolean showDeviceTimeOrNotDisableLocalTimeDisplay() { return Settings.getBoolean("CONFIG_show_device_time", false) || !Settings.getBoolean("CONFIG_disable_local_time_display", true); }
	public static boolean favoriteSyncOnClick() { return Settings.getBoolean("CONFIG_favorite_sync_on_click", true); }
	/**
	 * The fallback is Loader.class. getMainActivityClass near the end also falls back to
	 * Loader.class but reads a different key, so the two can be overridden separately.
	 */
	public static Class<?> loaderClassName() { return Util.getClassForKey("CONFIG_loader_classname", Loader.class); }

	public static String[] nonregisteringRoles() { return Settings.getSplitStrings("CONFIG_nonregistering_roles", ","); }
	public static boolean settingsShowAttendeeOptin() { return Settings.getBoolean("CONFIG_settings_show_attendee_optin", true); }
	public static boolean userProfilePhotoEnabled() { return Settings.getBoolean("CONFIG_user_profile_photo_enabled", true); }

	public static boolean addFavoriteToFeedback() { return Settings.getBoolean("CONFIG_add_favorite_to_feedback", false); }
	public static boolean disableNotesStarRating() { return Settings.getBoolean("CONFIG_disable_notes_star_rating", true); }
	public static boolean favoriteViewSyncOnload() { return Settings.getBoolean("CONFIG_favorite_view_sync_onload", true); }
	public static boolean lockActionLinkPortrait() { return Settings.getBoolean("CONFIG_lock_action_link_portrait", false); }
	/**
	 * The fallback JSON holds four tabs with tab_name, sql_table and type. Unlike favTabs, none of
	 * them carries a style field.
	 */
	public static JSONArray noteTabs() { return Settings.getJsonArrayOrDefault("CONFIG_note_tabs", "[{\"tab_name\":\"Schedule\",\"sql_table\":\"event\",\"type\":\"e\"},{\"tab_name\":\"Speaker\",\"sql_table\":\"event_type\",\"type\":\"et\"},{\"tab_name\":\"Attendee\",\"sql_table\":\"attendee\",\"type\":\"a\"},{\"tab_name\":\"Venue\",\"sql_table\":\"venue\",\"type\":\"v\"}]"); }
	public static boolean settingsShowDirectMessageOptin() { return Settings.getBoolean("CONFIG_settings_show_direct_message_optin", true); }
	/**
	 * Returned as the String "100", not a number.
	 */
	public static String venueEventsQueryLimit() { return Settings.getStringOrDefault("CONFIG_venue_events_query_limit", "100"); }

	public static String addTagsSearchLimit() { return Settings.getStringOrDefault("CONFIG_add_tags_search_limit", "30"); }
	public static boolean discoverShowCountdownTimer() { return Settings.getBoolean("CONFIG_discover_show_countdown_timer", false); }
	public static String favoritesAttendeesDeepLink() { return Settings.getStringOrDefault("CONFIG_favorites_attendees_deep_link", ""); }
	public static boolean lockDeviceOrientation() { return Settings.getBoolean("CONFIG_lock_device_orientation", false); }
	public static int numberOfTimesToPromptFromFavoriting() { return Settings.getInteger("CONFIG_number_of_times_to_prompt_from_favoriting", 1); }
	public static boolean settingsShowEmailOptin() { return Settings.getBoolean("CONFIG_settings_show_email_optin", true); }
	/**
	 * The fallback is the value of a second key, CONFIG_skip_venue_detail, which itself falls back
	 * to true. The newer key wins when set; otherwise the older key decides; with neither set, the
	 * result is true.
	 */
	public static boolean venueFallthroughToEventType() { return Settings.getBoolean("CONFIG_venue_fallthrough_to_event_type", Settings.getBoolean("CONFIG_skip_venue_detail", true)); }

	public static boolean advertisingPageMatchesEnabled() { return Settings.getBoolean("CONFIG_advertising_page_matches_enabled", false); }
	/**
	 * The fallback is the text "3,1,1,2", four comma-separated numbers returned unsplit, so
	 * parsing is up to the caller.
	 */
	public static String discoverTilePattern() { return Settings.getStringOrDefault("CONFIG_discover_tile_pattern", "3,1,1,2"); }
	/**
	 * A date pattern: EE gives the short weekday name, MMMM the full month name, and d the day of
	 * month without padding.
	 */
	public static String favoritesEventsDayHeader() { return Settings.getStringOrDefault("CONFIG_favorites_events_day_header", "EE MMMM d"); }
	public static int loginPromptAttempts() { return Settings.getInteger("CONFIG_login_prompt_attempts", 0); }
	public static boolean openInBrowserMenuOption() { return Settings.getBoolean("CONFIG_open_in_browser_menu_option", true); }
	public static boolean settingsShowIbeacon() { return Settings.getBoolean("CONFIG_settings_show_ibeacon", true); }
	public static boolean venueFilterShowWhatson() { return Settings.getBoolean("CONFIG_venue_filter_show_whatson", false); }

	public static boolean allowInvalidAttendees() { return Settings.getBoolean("CONFIG_allow_invalid_attendees", true); }
	public static boolean documentShowNoDoc() { return Settings.getBoolean("CONFIG_document_show_no_doc", false); }
	public static boolean favoritesIndexShowAutoHeader() { return Settings.getBoolean("CONFIG_favorites_index_show_auto_header", true); }
	public static boolean loginScannerScanPassword() { return Settings.getBoolean("CONFIG_login_scanner_scan_password", false); }
	public static boolean participantsEnableAutoheader() { return Settings.getBoolean("CONFIG_participants_enable_autoheader", true); }
	public static boolean settingsShowLogout() { return Settings.getBoolean("CONFIG_settings_show_logout", true); }
	public static String votingDetailDisplayType() { return Settings.getStringOrDefault("CONFIG_voting_detail_display_type", "et_voting"); }

	public static String alphabeticalListHeaderDataExtKey() { return Settings.getStringOrDefault("CONFIG_alphabetical_list_header_data_ext_key", "desc"); }
	/**
	 * The fallback is the localized R.string.map_mypin_share_url resource. It is fetched through
	 * the application context on every call, because the argument is evaluated before
	 * getStringOrDefault runs.
	 */
	public static String downloadAppUrl() { return Settings.getStringOrDefault("CONFIG_download_app_url", Controller.getAppContext().getResources().getString(R.string.map_mypin_share_url)); }
	public static boolean favoritesIndexShowScrollAlphaIndex() { return Settings.getBoolean("CONFIG_favorites_index_show_scroll_alpha_index", true); }
	public static boolean mapBottomBarForceUppercase() { return Settings.getBoolean("CONFIG_map_bottom_bar_force_uppercase", true); }
	public static boolean passwordRecoveryEnabled() { return Settings.getBoolean("CONFIG_password_recovery_enabled", false); }
	public static boolean settingsShowPushLocation() { return Settings.getBoolean("CONFIG_settings_show_push_location", true); }
	public static boolean votingEnabled() { return Settings.getBoolean("CONFIG_voting_enabled", false); }

	
	/**
	 * The caller passes the fallback, so the result for an unset key depends on the call site. The
	 * other getters below that take a boolean defaultValue share this behaviour.
	 */
	public static boolean eventListEnableAlphaHeader(boolean defaultValue) { return Settings.getBoolean("CONFIG_event_list_enable_alpha_header", defaultValue); }
	/**
	 * The key is built by concatenation. For example, append "event" reads
	 * CONFIG_enable_favorite_separator_for_event with fallback false.
	 */
	public static boolean favoriteSeparatorEnabledFor(String append) { return Settings.getBoolean("CONFIG_enable_favorite_separator_for_"+append, false); }
	/**
	 * The argument goes in the middle of the key. For example, "schedule" reads
	 * CONFIG_enable_schedule_top_filter, which is a different key from the
	 * CONFIG_enable_schedule_tab_top_filter used by enableScheduleTabTopFilter.
	 */
	public static boolean topFilterEnabledFor(String append) { return Settings.getBoolean("CONFIG_enable_" + append + "_top_filter", false); }
	/**
	 * Reads the same CONFIG_registration_cutoff_title key as registrationCutoffTitle. The
	 * parameter, despite its name, is the fallback text itself, not a key suffix.
	 */
	public static String registrationCutoffTitleWithDefault(String append) { return Settings.getStringOrDefault("CONFIG_registration_cutoff_title", append); }
	public static String scheduleSortOrder(String defaultValue) { return Settings.getStringOrDefault("CONFIG_schedule_sort_order", defaultValue); }
	/**
	 * With append "venue", the key is CONFIG_show_venue_row_thumbnail, the same key
	 * showVenueRowThumbnail reads. Here, though, the fallback is showIndexRowThumbnail() rather
	 * than true, so the two getters can disagree when the key is unset. The fallback lookup runs
	 * on every call.
	 */
	public static boolean rowThumbnailShownFor(String append) { return Settings.getBoolean("CONFIG_show_"+append+"_row_thumbnail", showIndexRowThumbnail()); }
	/**
	 * Math.abs makes degree 2 and degree -2 read the same key,
	 * CONFIG_unfavoritable_on_favorite_message_2. Math.abs(Integer.MIN_VALUE) stays negative, so
	 * that one input produces a key with a minus sign. The fallback is the
	 * R.string.error_favorite_unfavoritable resource.
	 */
	public static String unfavoritableOnFavoriteMessage(int degree) { return Settings.getStringFromResource("CONFIG_unfavoritable_on_favorite_message_" + Math.abs(degree), R.string.error_favorite_unfavoritable); }
	public static boolean eventListEnableScrollAlphaIndexer(boolean defaultValue) {
		return Settings.getBoolean("CONFIG_event_list_enable_scroll_alpha_indexer", defaultValue);
	}
	
	public static boolean feedbackEnableAutoSync(boolean defaultValue) {
		return Settings.getBoolean("CONFIG_feedback_enable_auto_sync", defaultValue);
	}

	public static String userAgent() {
		// The key CONFIG_USER_AGENT is spelled in upper case after the prefix, unlike the
		// lower-case keys elsewhere, so any stored entry must match that exact spelling.
		return Settings.getString("CONFIG_USER_AGENT");
	}

	/**
	 * Resolved through Util.getClassForKey with Loader.class as the fallback, the same fallback
	 * loaderClassName uses under a different key.
	 */
	public static Class<?> getMainActivityClass() { return Util.getClassForKey("CONFIG_main_activity_class", Loader.class); }
	/**
	 * Passes the key through unchanged, adding no CONFIG_ prefix, so callers must supply the full
	 * key string themselves.
	 */
	public static String getString(String key) { return Settings.getString(key); }
	public static boolean confirmRegistration() { return Settings.getBoolean("CONFIG_registration_confirm", false); }
	public static boolean confirmUnregister() { return Settings.getBoolean("CONFIG_registration_confirm_unregister", false); }
	public static boolean hasSeparateUnregisterConfirm() { return Settings.getBoolean("CONFIG_registration_separate_unregister_confirm", false); }
	/**
	 * Falls back to "", so callers get an empty message rather than null when the key is unset.
	 */
	public static String getBlockedMessage() { return Settings.getStringOrDefault("CONFIG_registration_blocked_message", ""); }
	public static String[] getRestrictedSyncProviders() { return Settings.getSplitStrings("CONFIG_registration_restricted_sync_providers", ","); }
	public static boolean isCalendarSyncEnabled() { return Settings.getBoolean("CONFIG_calendar_sync_enabled", false); }
	public static String getEventTypeDisplayTypeFilter() { return Settings.getStringOrDefault("CONFIG_event_type_display_type_filter", ""); }
	public static String getEventTypeEntityFilter() { return Settings.getStringOrDefault("CONFIG_event_type_entity_filter", ""); }
	public static String getShareBaseUrl() { return Settings.getStringOrDefault("CONFIG_share_base_url", ""); }
	/**
	 * The fallback is 0, passed as an int and widened to long.
	 */
	public static long getStartDate() { return Settings.getLong("CONFIG_start_date", 0); }
	public static boolean googleAnalyticsCustomDimensionUid() { return Settings.getBoolean("CONFIG_google_analytics_custom_dimension_uid", false); }
	public static boolean includeUncategorizedEvents() { return Settings.getBoolean("CONFIG_include_uncategorized_events", false); }
	public static boolean isFeedbackEnabled() { return Settings.getBoolean("CONFIG_feedback_enabled", false); }
	public static boolean isVenueParentCategoryShown() { return Settings.getBoolean("CONFIG_venue_show_parent_category", false); }
	/**
	 * The key is CONFIG_favorites_keep_child_events, a different entry from
	 * CONFIG_favorites_show_child_events read by favoritesShowChildEvents, and the two have
	 * opposite fallbacks.
	 */
	public static boolean keepChildEventFavorites() { return Settings.getBoolean("CONFIG_favorites_keep_child_events", false); }
	/**
	 * Both the group-by-name and name-column getters take their fallback from the caller, so each
	 * call site decides what an unset key means.
	 */
	public static boolean shouldGroupByName(boolean defaultValue) { return Settings.getBoolean("CONFIG_event_list_group_by_name", defaultValue); }
	public static boolean useEventNameColumn(boolean defaultValue) { return Settings.getBoolean("CONFIG_event_list_use_name_column", defaultValue); }
	public static boolean showCategoryColors() { return Settings.getBoolean("CONFIG_show_category_colors", false); }
	public static boolean showEventCounts() { return Settings.getBoolean("CONFIG_show_event_counts", true); }
	public static boolean showEventEndTime() { return Settings.getBoolean("CONFIG_show_event_end_time", true); }
	public static boolean showMediaLinks() { return Settings.getBoolean("CONFIG_show_media_links", false); }
	/**
	 * The method name says reset map button, but the key is CONFIG_map_show_reset_button.
	 * showResetMapOnOcean likewise reads CONFIG_map_show_reset_on_ocean.
	 */
	public static boolean showResetMapButton() { return Settings.getBoolean("CONFIG_map_show_reset_button", true); }
	public static boolean showResetMapOnOcean() { return Settings.getBoolean("CONFIG_map_show_reset_on_ocean", false); }
	/**
	 * The fallback 300 is an int literal widened to long.
	 */
	public static long syncCheckIntervalSeconds() { return Settings.getLong("CONFIG_sync_check_interval_seconds", 300); }
	public static boolean useAttendeeSync() { return Settings.getBoolean("CONFIG_use_attendee_sync", false); }
	public static boolean useEventCategoryColors() { return Settings.getBoolean("CONFIG_use_event_category_colors", false); }
	public static boolean useIndexCategoryLinks() { return Settings.getBoolean("CONFIG_use_index_category_links", false); }
	public static boolean useMainEventCategory() { return Settings.getBoolean("CONFIG_use_main_event_category", false); }
	public static boolean useTwoLineCategoryHeader() { return Settings.getBoolean("CONFIG_use_two_line_category_header", false); }
}
