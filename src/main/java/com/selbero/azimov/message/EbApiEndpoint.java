/*
 * Names each web-service call the app makes and builds its full URL from settings. Each constant
 * holds a relative path, a settings key whose stored value can replace the whole URL, auth and
 * secure flags, and an optional settings key that switches the call off. getUrl takes either the
 * override or the current base URL plus the path. It then swaps in the event id, adds the postfix
 * and may append the device language. The base URL switches between production and staging on the
 * is_live_api setting, which is read again at every call.
 */
package com.selbero.azimov.message;

import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;

import java.util.Locale;

public enum EbApiEndpoint {
  /**
   * The arguments are the override key, the relative path, then needs-auth, secure and the
   * enable-setting key. The shorter constructors default to auth on, not secure and no enable key.
   * attendee_matches and matches share one override key, so setting that key redirects both.
   */
  favorite_sync("API_url_favorite_sync", "v1/favorite/sync/", true, false, "CONFIG_has_favorite_sync"),
  add_identity("API_url_live-add-identity", "v1/live/add-identity/"),
  message_email("API_url_message_email", "v1/message/email/"),
  message_sync("API_url_message_sync", "v1/message/sync/"),
  note_sync("API_url_note_sync", "v1/note/sync/", true, false, "CONFIG_has_note_sync"),
  poll_sync("API_url_poll_sync", "v1/poll/sync/"),
  profile_update("API_url_profile_update", "v1/profile/update/"),
  profile_get_categories("API_url_profile_get-categories", "v1/profile/get-categories/"),
  session_info("API_url_session_info", "v1/session/info/", false),
  stream_sync("API_url_stream_sync", "v1/stream/sync/"),
  friend_share("API_url_friend_share", "v1/friend/share/", true, false, "CONFIG_enable_share_my_schedule"),
  feedback_sync("API_url_feedback_sync", "v2/feedback/sync/", true, false, "CONFIG_has_feedback_sync"),
  attendee_list_get_updates("API_url_attendee_list_get_updates", "v1/attendee-list/get-updates"),
  live_authenticate("API_url_live_authenticate", "v1/live/authenticate/", false, false, "CONFIG_has_live_authenticate"),
  logout("API_url_logout", "v1/live/logout/"),
  action_get_sections("API_url_action_get_sections", "v1/action/get-sections/"),
  action_get_rank("API_url_action_get_rank", "v1/action/get-rank/"),
  action_leaderboard("API_url_action_leaderboard", "v1/action/leaderboard/"),
  action_add_actions("API_url_action_add_actions", "v1s/action/add-actions/", true, true, null),
  attendee_data("API_attendee_data", "v1/profile/get-data/"),
  attendee_matches("API_attendee_matches", "v1/profile/matches/attendee/"),
  matches("API_attendee_matches", "v2/profile/matches/"),
  activate_badge("API_url_activate_badge", "v1/custom/festival-link-badge-check/"),
  confirm_badge_activation("API_url_confirm_badge_activation", "v1/custom/festival-link-badge/"),
  database_content("API_url_db_content", "v1/admin/product/database/get-updates/"),
  psn_messages("API_psn_message", "v2/streams/{:pid:}/messages/", true),
  psn_messages_next("API_psn_message_next", "v2/streams/{:pid:}/messages/", true),
  psn_message_detail("API_psn_message_detail", "v2/streams/{:pid:}/messages/", true),
  psn_message_like("API_psn_message_like", "v2/streams/{:pid:}/messages/", true),
  info_cluster_guides("API_info_cluster_guides", "v1/admin/info/cluster/guides/", false),
  sessions_with_polls("API_url_sessions_with_polls", "v1/poll/object/"),
  magic_link("API_url_magic_link", "v3/events/{:pid:}/request-magic-link/", false),
  conversational_bot("API_url_conversational_bot", "v4/conversational-bot/schedule/{:pid:}/query", true),
  ;

  private static final String URL_PREFIX_SECURE = "API_url_prefix_secure";
  private static final String URL_DEV_PREFIX_SECURE = "API_url_dev_prefix_secure";
  private static final String LIVE_URL_PREFIX_SECURE = "API_live_url_prefix_secure";

  private String APIEndpoint;
  /**
   * Enum constants are single shared instances, so a postfix set here applies to every later
   * getUrl call on that constant until it is replaced.
   */
  private String mPostFix = "";

  private final boolean needsAuthToken;
  private final boolean secure;
  /**
   * Settings key that gates the endpoint; it is null for most constants, which makes isEnabled
   * return true.
   */
  private String enableKey;
  /**
   * This is a settings key, not a URL: getUrl looks it up and uses the stored value as the
   * complete URL when that value is non-empty.
   */
  private String overrideUrl;


  EbApiEndpoint(final String overrideUrlRef, final String endpoint) {
    this(overrideUrlRef, endpoint, true);
  }

  EbApiEndpoint(final String overrideUrlRef, final String endpoint, boolean needsAuth) {
    this(overrideUrlRef, endpoint, needsAuth, false, null);
  }

  EbApiEndpoint(final String overrideUrlRef, final String endpoint, boolean needsAuth, boolean secured, String enableSetting) {
    overrideUrl = overrideUrlRef;
    APIEndpoint = endpoint;
    needsAuthToken = needsAuth;
    enableKey = enableSetting;
    secure = secured;
  }

  /**
   * Adds '&' when the URL already has a query string and '?' otherwise, so a parameter can be
   * appended directly.
   */
  private String appendQuerySeparator(final String url) {
    return url.contains("?") ? (url + "&") : (url + "?");
  }

  private static String getDevBaseUrl() {
    return Settings.getStringOrDefault(URL_DEV_PREFIX_SECURE, "https://staging-webservice.conference-app.example/");
  }

  private static String getProdBaseUrl() {
    String res = Settings.getStringOrDefault(URL_PREFIX_SECURE, "https://webservice.conference-app.example/");
    if (!TextUtils.isEmpty(res) && !res.endsWith("/")) res += "/";
    return res;
  }

  public static String getBaseLiveUrl() {
    // Without a stored live prefix, derives one by replacing every 'webservice' in the current
    // base URL with 'live'.
    return Settings.getStringOrDefault(LIVE_URL_PREFIX_SECURE, EbApiEndpoint.getBaseUrl().replace("webservice", "live"));
  }

  public static String getBaseUrl() {
    return Settings.getBoolean("is_live_api", true) ? getProdBaseUrl() : getDevBaseUrl();
  }

  /**
   * Ignores the flag; the environment comes only from the is_live_api setting.
   */
  @Deprecated
  public static String getBaseUrl(final boolean isProduction) {
    return getBaseUrl();
  }

  private String replacePidPlaceholder(final String url, final String pid) {
    return url.replace("{:pid:}", pid);
  }

  private String getFullEndpointUrl() {
    return getBaseUrl() + APIEndpoint;
  }

  public String getUrl(final String pid) {
    final String overrideurl = Settings.getString(overrideUrl);
    // An override URL skips the base URL entirely but still gets the id replacement, the postfix
    // and the language parameter below.
    String endpointString = !TextUtils.isEmpty(overrideurl) ? overrideurl : getFullEndpointUrl();
    endpointString = replacePidPlaceholder(endpointString, pid) + mPostFix;

    // The language goes last, after the postfix. For example, path 'v1/poll/sync/' with postfix
    // 'x' and language en gives 'base/v1/poll/sync/x/?lang=en'.
    if (endpointString != null && !endpointString.isEmpty() && CONFIG.apiAppendLang()) {
      endpointString = appendQuerySeparator(endpointString) + "lang=" + Locale.getDefault().getLanguage();
    }

    return endpointString;
  }

  public String getUrl() {
    // Uses the current database name as the {:pid:} value; paths without the placeholder are
    // unchanged.
    return getUrl(Model.getDbName());
  }

  public boolean isEnabled() {
    // An unset setting counts as enabled, so a gated endpoint is off only when its key is
    // explicitly false.
    return !TextUtils.isEmpty(enableKey) ? Settings.getBoolean(enableKey, true) : true;
  }

  public boolean isSecure() {
    return secure;
  }

  public boolean needsAuthToken() {
    return needsAuthToken;
  }

  public void setUrlPostfix(final String postfix) {
    // Ensures a trailing slash: 'page' becomes 'page/' and 'page/' stays as is. The postfix must
    // be non-empty, because its last character is read.
    mPostFix = postfix.charAt(postfix.length() - 1) != '/' ? postfix + "/" : postfix;
  }
}
