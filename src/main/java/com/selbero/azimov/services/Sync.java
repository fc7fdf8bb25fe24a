/*
 * Static helpers that store and read the login session in preference stores: tokens and their
 * expiry, user id, roles, permissions, profile flags, the user data JSON, the QR code, the top
 * filter and external-login details. getPrefs picks the store on every call: a per-pid Prefs
 * instance when CONFIG.attendeeMultiProfile() is true, otherwise the single PrefsGlobal instance.
 * getExternalPrefs makes the same choice under a separate flag and is keyed by the current
 * database. Methods without a pid argument read Model.getDbName()'s store, so a value written with
 * an explicit pid is seen by them only when that pid is the current database or the global store
 * is in use. clearSession removes the token, scoped prefs and external-account keys, then either
 * resets global prefs or drops two social-network keys.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sync {

  private static final String KEY_AUTH_TOKEN = "Sync_token";
  private static final String KEY_AUTH_TOKEN_EXPIRES = "Sync_token_expires";

  /**
   * Package-private because SyncLoginRequestWithExternalAuth reads and writes these keys directly
   * through getExternalPrefs().
   */
  static final String KEY_EXTERNAL_AUTH_TOKEN = "external_token";
  static final String KEY_EXTERNAL_AUTH_TOKEN_EXPIRES = "external_token_expires";
  static final String KEY_EXTERNAL_AUTH_REFRESH_TOKEN = "external_refresh_token";
  static final String KEY_EXTERNAL_USER_ID = "external_user_id";
  static final String KEY_EXTERNAL_PROVIDER_ID = "external_provider_id";

  private static final String KEY_AUTH_USER_ID = "Sync_user_id";
  private static final String KEY_AUTH_ROLES = "Sync_user_roles";
  private static final String KEY_AUTH_GAME_ROLES = "Sync_user_game_role";
  private static final String KEY_AUTH_ATTENDEE_LIST_OPT_OUT = "Sync_user_attendee_list_opt_out";
  private static final String KEY_AUTH_PERMISSIONS = "Sync_user_permissions";
  private static final String KEY_AUTH_PROFILE_EXISTS = "Sync_user_profile_exists";
  private static final String KEY_ORIGINAL_SERIAL = "Sync_original_serial";

  private static final String KEY_REFRESH_TOKEN = "Sync_refresh_token";
  private static final String KEY_QR_CODE = "pref_qr_code";

  /**
   * Returns "" when no token is stored; SyncLoginRequest.getUrl relies on that emptiness to choose
   * between the authenticate and add-identity endpoints.
   */
  public static String getToken(String pid) {
    return getPrefs(pid).getString(KEY_AUTH_TOKEN, "");
  }

  public static String getRefreshToken(String pid) {
    return getPrefs(pid).getString(KEY_REFRESH_TOKEN, "");
  }

  /**
   * Tests only that the key is present, unlike getToken, which cannot tell an absent token from a
   * stored empty one.
   */
  public static boolean hasToken(String pid) {
    return getPrefs(pid).contains(KEY_AUTH_TOKEN);
  }

  /**
   * Yields 0 when no expiry was ever stored.
   */
  public static long getTokenExpires(String pid) {
    return getPrefs(pid).getLong(KEY_AUTH_TOKEN_EXPIRES, 0l);
  }

  /**
   * Always returns true; the result says nothing about whether the store accepted the write.
   */
  public static boolean setOriginalSerial(final String pid, String original_serial) {
    getPrefs(pid).putString(KEY_ORIGINAL_SERIAL, original_serial);

    return true;
  }

  /**
   * The null default lets callers tell "never stored" apart from the empty string that
   * saveInternalPrefs writes when the response has no original_serial.
   */
  public static String getOriginalSerial(String dbName) {
    return getPrefs(dbName).getString(KEY_ORIGINAL_SERIAL, null);
  }

  /**
   * Removes only the session token; the refresh token, expiry and user id stay in the store.
   */
  public static void clearToken(String pid) {
    getPrefs(pid).remove(KEY_AUTH_TOKEN);
  }

  /**
   * Yields -1 when no user id is stored.
   */
  public static long getUserId(String pid) {
    return getPrefs(pid).getLong(KEY_AUTH_USER_ID, -1L);
  }

  public static void setUserGameRole(String pid, String game_role) {
    Preference prefs = getPrefs(pid);
    prefs.putString(KEY_AUTH_GAME_ROLES, game_role);
  }

  public static void setUserPermissions(String pid, String permissions) {
    getPrefs(pid).putString(KEY_AUTH_PERMISSIONS, permissions);
  }

  public static void setProfileExists(String pid, boolean exists) {
    getPrefs(pid).putBoolean(KEY_AUTH_PROFILE_EXISTS, exists);
  }

  public static boolean isProfileExists(String pid) {
    return getPrefs(pid).getBoolean(KEY_AUTH_PROFILE_EXISTS, false);
  }

  public static void markProfileExists(String pid) {
    setProfileExists(pid, true);
  }

  /**
   * Writes to the current database's store, not to an explicit pid like the neighbouring setters.
   */
  public static void setAttendeeListOptOut(boolean b) {
    getPrefs(Model.getDbName()).putBoolean(KEY_AUTH_ATTENDEE_LIST_OPT_OUT, b);
  }

  public static String getUserGameRole() {
    return getPrefs(Model.getDbName()).getString(KEY_AUTH_GAME_ROLES, "");
  }

  public static boolean isAttendeeListOptedOut() {
    return getPrefs(Model.getDbName()).getBoolean(KEY_AUTH_ATTENDEE_LIST_OPT_OUT, false);
  }

  /**
   * Retrieves all the user roles from the scoped preference store
   */
  @Deprecated
  public static List<String> getUserRoles() {
    // The "[]" default makes a missing entry an empty list; on any parse error the immutable
    // Collections.emptyList() is returned, so callers must not add to the result.
    final String json = getPrefs(Model.getDbName()).getString(KEY_AUTH_ROLES, "[]");

    try {
      final JSONArray roles = new JSONArray(json);
      final List<String> roleList = new ArrayList<String>(roles.length());

      for (int i = 0; i < roles.length(); ++i) {
        roleList.add(roles.getString(i));
      }

      return roleList;
    } catch (JSONException x) {
      Log.warn("Sync", "Error parsing user roles");

      return Collections.emptyList();
    }
  }

  /**
   * Retrieves all the user permissions from the scoped preference store
   */
  public static List<String> getPermissions() {
    // Permissions are stored as a JSON object of name to flag. The literal "[]" is skipped because
    // a JSON array cannot be parsed as an object. An empty string, which saveInternalPrefs stores
    // when the response lacks permissions, throws and falls through to the empty list.
    final String json = getPrefs(Model.getDbName()).getString(KEY_AUTH_PERMISSIONS, "{}");
    if (!TextUtils.equals(json, "[]")) {
      try {
        final JSONObject roles = new JSONObject(json);
        final List<String> roleList = new ArrayList<>(roles.length());
        Iterator<String> it = roles.keys();
        while (it.hasNext()) {
          String key = it.next();

          // optInt gives 0 for missing or non-numeric values, so only flags equal to 1 survive;
          // e.g. {"edit":1,"view":0} yields ["edit"]. SyncLoginRequest compares these lists with
          // equals, so element order counts.
          if (roles.optInt(key) == 1) {
            roleList.add(key);
          }
        }
        return roleList;
      } catch (JSONException x) {
        Log.error("Sync", "Error parsing auth permission", x);
      }
    }

    return Collections.emptyList();
  }

  /**
   * Sets whether my schedule should be shared with others
   *
   * @param b true/false whether to share
   */
  public static void setShareScheduleEnabled(boolean b) {
    // Goes to the current database's store even when the login response being saved belongs to
    // another pid.
    getPrefs(Model.getDbName()).putBoolean("Sync_user_share_my_schedule_enabled", b);
  }

  /**
   * Sets the attendee optional data json
   *
   * @param json the data json
   */
  public static void setUserDataJson(final String pid, String json) {
    // Replaces the whole user-data object; setUserData and getUserData later read it from the
    // current database's store.
    getPrefs(pid).putString("Sync_user_data", json);
  }

  /**
   * Sets the user data
   *
   * @param key user data key
   * @param data user data
   */
  public static void setUserData(final String key, final String data) {
    // Read-modify-write: an absent entry becomes "{}", so the first call stores a one-key object.
    // If the stored JSON cannot be parsed, nothing is written and the old value stays.
    String json = getUserPrefs().getString("Sync_user_data", "{}");

    try {
      final JSONObject obj = new JSONObject(json);
      obj.put(key, data);

      getUserPrefs().putString("Sync_user_data", obj.toString());
    } catch (JSONException x) {
      Log.warn("Sync", "setUserData: Error saving user data json");
    }
  }

  /**
   * Retrieves the user data
   *
   * @param key user data key
   * @return the info data value
   */
  public static String getUserData(final String key) {
    // optString returns "" for a missing key, and a parse failure also ends in "", so callers
    // cannot tell the two apart.
    String json = getUserPrefs().getString("Sync_user_data", "{}");

    try {
      final JSONObject obj = new JSONObject(json);

      return obj.optString(key);
    } catch (JSONException x) {
      Log.warn("Sync", "getUserData: Error parsing user data json");
    }

    return "";
  }

  /**
   * Sets the top filter in settings
   *
   * @param filter filter ID
   */
  public static void setTopFilter(final String pid, int filter) {
    // saveInternalPrefs passes -1 when the response has no top_filter, which getTopFilter reports
    // as "no filter".
    getPrefs(pid).putInt("top_filter", filter);
  }

  /**
   * Retrieves the top filter ID
   *
   * @return filter ID or -1 if no filter
   */
  public static int getTopFilter() {
    return getPrefs(Model.getDbName()).getInt("top_filter", -1);
  }

  /**
   * Sets the QR code
   *
   * @param code the QR code
   */
  public static void setQrCode(final String pid, String code) {
    getPrefs(pid).putString(KEY_QR_CODE, code);
  }

  /**
   * Retrieves the QR code
   *
   * @return the QR code or an empty string
   */
  public static String getQrCode() {
    // Reads the current database's store, while setQrCode writes to the pid it is given.
    return getUserPrefs().getString(KEY_QR_CODE, "");
  }

  /**
   * Checks whether the user has the specified role
   *
   * @param role the role to check for
   * @return true if the role is assigned to the user
   */
  public static boolean hasRole(String role) {
    if (role == null) {
      return false;
    }

    // Compares case-insensitively, so "Admin" matches a stored "admin"; roles come from the
    // deprecated getUserRoles list.
    for (String currentRole : getUserRoles()) {
      if (currentRole.equalsIgnoreCase(role)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks whether a session token exists
   *
   * @return true if an authenticated session token exists
   */
  public static boolean hasSessionToken() {
    // Same check as hasToken(Model.getDbName()).
    return getPrefs(Model.getDbName()).contains(KEY_AUTH_TOKEN);
  }

  public static boolean hasExternalToken() {
    // Both an absent token and an empty stored token count as no token.
    return !TextUtils.isEmpty(getExternalAuthToken());
  }

  public static String getExternalToken() {
    return getExternalAuthToken();
  }

  /**
   * True when the external login in use is the given provider
   */
  public static boolean isProviderEnabled(String providerKey) {
    // providerKey must be non-null; when no provider is stored, equals(null) gives false.
    return providerKey.equals(getExternalPrefs().getString(KEY_EXTERNAL_PROVIDER_ID, null));
  }

  public static boolean isExternallyLoggedIn() {
    // True whenever the user-id key exists, whatever its value.
    return getExternalPrefs().contains(KEY_EXTERNAL_USER_ID);
  }

  public static String getExternalUserId() {
    return getExternalPrefs().getString(KEY_EXTERNAL_USER_ID, "");
  }

  public static String getExternalAuthToken() {
    return getExternalPrefs().getString(KEY_EXTERNAL_AUTH_TOKEN, "");
  }


  public static long getExternalTokenExpires() {
    return getExternalPrefs().getLong(KEY_EXTERNAL_AUTH_TOKEN_EXPIRES, 0l);
  }

  public static String getExternalRefreshToken() {
    return getExternalPrefs().getString(KEY_EXTERNAL_AUTH_REFRESH_TOKEN, "");
  }

  /**
   * Passes an empty pid; when multi-profile is off the pid is ignored, so this equals getToken for
   * any pid.
   */
  public static String getDefaultToken() {
    return getToken("");
  }

  @Deprecated
  public static long getDefaultTokenExpires(Context context) {
    return getTokenExpires("");
  }

  public static Preference getUserPrefs() {
    return getPrefs(Model.getDbName());
  }

  /**
   * The flag is checked on every call, so values written while multi-profile is on live in per-pid
   * stores and are not seen by later calls once it is off, and the reverse.
   */
  public static Preference getPrefs(final String pid) {
    final Context context = Controller.getAppContext();
    if (CONFIG.attendeeMultiProfile()) {
      return Prefs.getInstance(context, pid);
    }

    return PrefsGlobal.getInstance();
  }

  /**
   * Keyed by the current database rather than a pid and controlled by its own flag, so
   * external-login state and the session token may live in different stores.
   */
  public static Preference getExternalPrefs() {
    Context context = Controller.getAppContext();
    if (CONFIG.attendeeMultiExternalAccount()) {
      return Prefs.getInstance(context, Model.getDbName());
    }

    return PrefsGlobal.getInstance();
  }

  public static void clearSession(final Context context) {
    // Goes through getPrefs, so in single-profile mode it removes the token from the global store,
    // which is otherwise fully cleared only in the branch below.
    Sync.clearToken(Model.getDbName());

    // clear database scoped preferences
    Prefs.clearAll();
    Prefs.reset();

    // remove the externally logged in account
    Preference prefsExt = Sync.getExternalPrefs();
    // Each external key is removed one by one; this matters most in the else branch below, where
    // the global store is not cleared.
    prefsExt.remove("external_username");
    prefsExt.remove("external_password");
    prefsExt.remove("external_user_id");
    prefsExt.remove("external_user_key");
    prefsExt.remove("external_token");
    prefsExt.remove(KEY_EXTERNAL_AUTH_REFRESH_TOKEN);
    prefsExt.remove(KEY_EXTERNAL_AUTH_TOKEN_EXPIRES);
    prefsExt.remove("external_user_profile_email");
    prefsExt.remove("external_user_profile_name");
    prefsExt.remove("external_user_picture_url");
    prefsExt.remove("external_user_picture_big_url");

    // A full global reset happens only when there is no database picker and the app requires login
    // at start.
    if (!CONFIG.multiDbPickerEnabled() && context.getResources()
        .getBoolean(R.bool.needs_login_on_app_start)) {
      // The terms-of-service flag is read before the clear and written back after it, so a full
      // logout does not ask for acceptance again.
      boolean tosAccepted =
          PrefsGlobal.getInstance().getBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
              false);
      // The app info is taken before the clear so its cluster group can be set back on the
      // provider afterwards.
      final AppInfoProvider infoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);
      AppInfo appInfo = infoProvider.getAppInfo();

      // reset all application level prefs on full logout
      PrefsGlobal.getInstance().clear();
      PrefsGlobal.reset();

      PrefsGlobal.getInstance()
          .putBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", tosAccepted);
      infoProvider.setClusterGroup(appInfo.getClusterGroup());
    } else {
      // The global store is kept here, but the social-network id is dropped;
      // SyncLoginRequestWithExternalAuth reads that id as the guest id to merge.
      PrefsGlobal.getInstance().remove("Sync_social_network_id");
      PrefsGlobal.getInstance().remove("Sync_social_network_email");
    }
  }
}
