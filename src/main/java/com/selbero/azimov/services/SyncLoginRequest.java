package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Account;
import com.pritelor.core.user.EventbaseAccount;
import com.pritelor.core.user.EventbaseProfile;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.push.PushAppComponent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an API request for the login web service
 */
public class SyncLoginRequest extends XomoApiHttpRequest {

  /**
   * Represents the result listener for the login request
   */
  public interface OnSyncLoginRequest {

    /**
     * The login was processed
     *
     * @param success true/false
     * @param code from api endpoint
     */
    void onResult(boolean success, int code);

    /**
     * Called when there is no network, or when the request fails with a code other than 401.
     */
    void onError();
  }

  protected String username;
  protected String password;
  protected OnSyncLoginRequest listener;
  protected final Context context;
  protected boolean mergeRequested = false;
  private DialogFragment progressDialog;

  public SyncLoginRequest(OnSyncLoginRequest listener) {
    super();

    this.context = Controller.getAppContext();

    this.listener = listener;

    PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Returns the user
   *
   * @param object the object
   * @return the user or null if an error occurred
   */
  static Profile makeProfile(JSONObject object) {
    // Returns null on a parse failure; processResponse passes that null profile on to the user
    // manager.
    try {
      return new EventbaseProfile(object);
    } catch (JSONException x) {
      Log.error("SyncLoginRequest", "SyncLoginRequest.makeUser(): " + x.getMessage());
      return null;
    }
  }

  /**
   * Called when the response is read
   *
   * @param connection the connection
   */
  @Override
  protected void processResponse(HttpURLConnection connection) throws IOException {
    // we navigate here and parse the JSON result

    String error = this.getErrorMessage();

    if (TextUtils.isEmpty(error)) {
      String resultString = this.readBody(connection);

      try {
        JSONObject object = new JSONObject(resultString);

        // if we have an error code
        if (object.has("error_code")) {
          // we pass in the error_code and the rest gets filled...
          this.showResult(false, null, object.getInt("error_code"));
        } else {
          // we only set a username if we have logged in instead of authenticated
          if (Util.isNotEmpty(this.username)) {
            // Only the serial/password constructor sets username, so requests built from the
            // listener alone leave the stored username untouched.
            PrefsGlobal.getInstance().putString("Sync_username", this.username);
          }

          // The response is stored before handleResult reports success, so the listener sees the
          // updated user and preferences.
          processResponse(object, this.dbName, connection);

          handleResult(true, object);

        }
      } catch (JSONException x) {
        // A response missing user.id ends up here and is reported as a failed login, even if some
        // app info was already written.
        Log.error("SyncLoginRequest", "onRead: " + x.getMessage());

        // if the JSON parsing fails, we write it into the log, as well
        this.reportResult(false);
      }
    } else {
      try {
        // The error body is logged as JSON when it has a message, otherwise raw. Either way the
        // login is reported as failed.
        JSONObject json = new JSONObject(error);
        Log.debug("SyncLoginRequest", "failed=" + json.getString("message"));
      } catch (JSONException x) {
        Log.error("SyncLoginRequest", "Sync.LoginRequest(): " + x.getMessage());
        Log.debug("SyncLoginRequest", "failed=" + error);
      }

      this.reportResult(false);
    }
  }

  protected void reportResult(boolean success) {
    this.showResult(success, null, 0);
  }

  protected void handleResult(boolean success, JSONObject resultJson) {
    this.reportResult(success);
  }

  /**
   * Performs the async login request
   *
   * @param context the context
   * @param serialOrUser the xomo serial number
   * @param pass the user's password
   * @param listener the result listener
   *
   */
  public static void login(
      final Context context,
      final String serialOrUser,
      final String pass,
      SyncLoginRequest.OnSyncLoginRequest listener) {

    // if network is enabled
    if (NetworkUtil.isOnline()) {
      // enqueue the login request
      HttpQueue.enqueue(new SyncLoginRequest(context, serialOrUser, pass, listener));
    } else {
      // Without network, onError runs at once on the caller's thread and nothing is enqueued.
      listener.onError();
    }
  }

  /**
   * Performs the async login request
   *
   * @param context the context
   * @param serial the xomo serial nmber
   * @param pass the user's password
   * @param listener the result listener
   */
  public SyncLoginRequest(
      final Context context,
      final String serial,
      final String pass,
      SyncLoginRequest.OnSyncLoginRequest listener) {
    this(listener);

    this.username = serial;
    this.password = pass;
    // The progress dialog opens at construction and is dismissed in notifyError or showResult.
    this.progressDialog = DialogController.showBlankProgressDialog();
  }

  /**
   * Gets the URL for this request
   *
   * @return the web service URL
   */
  @Override
  public String getUrl() {
    // there's a token, we should hit identities end point
    // if we dont have a token we are (assuming) logging in the first user
    if (TextUtils.isEmpty(Sync.getToken(this.dbName))) {
      // No stored token means a fresh sign-in. With a token, the credentials are added as another
      // identity.
      return EbApiEndpoint.live_authenticate.getUrl();
    }

    return EbApiEndpoint.add_identity.getUrl();
  }

  /**
   * Creates the map of post values
   *
   * @return map of key-value pairs
   */
  protected Map<String, Object> getPostValues() {
    Map<String, Object> postValues = new HashMap<String, Object>(3);
    postValues.put("user", this.username);
    postValues.put("pass", this.password);
    postValues.put("pid", Model.getDbName());

    return postValues;
  }

  /**
   * A post-processing step during login request. Use to create additional accounts.
   */
  protected List<Account> createAccounts() {
    return new ArrayList<>();
  }

  /**
   * Process the JSON result of a sync request
   *
   * @param json the result
   */
  void processResponse(JSONObject json, final String pid, HttpURLConnection connection)
      throws JSONException {
    if (json != null) {

      // Captured before the user manager is updated below, so it reflects the state before this
      // response.
      boolean isFirstLogin = !AttendeeApi.getInstance().hasSyncAccount();

      // set the attendee group code
      final AppInfoProvider appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);
      appInfoProvider.setAttendeeGroupCode(json.optString("attendee_group_code", ""));

      UserManager userManager = Product.getInstance().getAppComponent(UserManager.class);
      Profile profile = makeProfile(json);
      List<Account> accounts = createAccounts();

      // Loading account from response.
      accounts.add(new EventbaseAccount(json, System.currentTimeMillis()));

      List<Role> roles = makeRoles(json);
      // getJSONObject and getLong throw if user or id is missing. That aborts the rest, including
      // saving the HMAC key.
      long userId = json.getJSONObject("user").getLong("id");

      // A known user is updated in place; otherwise a new login is created with the same data.
      if (userManager.findUser(userId) != null) {
        userManager.updateProfile(userId, profile);
        userManager.setAccounts(userId, pid, accounts);
        userManager.setRoles(userId, pid, roles);
      } else {
        userManager.login(userId, pid, profile, roles, accounts);
      }

      addPushServiceTags(json);
      Product.getInstance().getAnalyticsManager().reset();

      // The permissions are snapshot before and compared after saving. Access restrictions are
      // recomputed only when the list changed, and that includes order.
      List<String> oldPermissions = Sync.getPermissions();
      saveInternalPrefs(json, pid);
      if (!Sync.getPermissions().equals(oldPermissions)) {
        // If user permissions have changed, db access restrictions may have changed as well so
        // reset them.
        new DatabaseAccessRestrictionUpdater().updateRestrictions(true);
      }

      trackLoginEvents(userManager.getUser(), connection, isFirstLogin);
    }

    // Runs even when json is null, so a session key header is saved regardless of the body.
    String hmacSessionData = connection.getHeaderField("X-Session-Info");
    if (Util.isNotEmpty(hmacSessionData)) {
      NetworkUtil.saveHmacKey(hmacSessionData);
    }
  }

  private void trackLoginEvents(User user, HttpURLConnection connection, boolean isFirstLogin) {
    AnalyticsComponent analyticsComponent =
        Product.getInstance().getAppComponent(AnalyticsComponent.class);
    trackIdentity(user, connection, analyticsComponent);
    analyticsComponent.getIdentifyUseCase().identify(user);

    if (user != null) {
      analyticsComponent.getGroupUseCase().group(user.getRoles());
    }

    // Login events and the login method are tracked only when no sync account existed before this
    // response.
    if (isFirstLogin) {
      // dispatch the analytic event
      analyticsComponent.getTrackUseCase()
          .track(new EbLoginTrackEvent(), EbLoginTrackHandler.INSTANCE);

      // If this is the first login into the app, we get + track login method
      // (facebook, linkedin, eventbase) whatever authentication
      // method we used for signin into our app
      String method = "eventbase";

      // goes through the user's account
      providerLabel: if (user != null) {
        // The first account whose provider is not "eb" decides the method: "fb" gives facebook,
        // "li" gives linkedin, anything else gives custom. With only "eb" accounts, the method
        // stays eventbase.
        for (Account a : user.getAccounts()) {
          if (a.getProvider().equals("eb")) {
            continue;
          }

          switch (a.getProvider()) {
            case "fb":
              method = "facebook";
              break;
            case "li":
              method = "linkedin";
              break;
            default:
              method = "custom";
              break;
          }

          break providerLabel;
        }
      }

      analyticsComponent.getTrackUseCase()
          .track(new LoginTrackEvent(method), LoginTrackHandler.INSTANCE);
    }
  }

  private void trackIdentity(
      User user, HttpURLConnection connection, AnalyticsComponent analyticsComponent) {
    String api2Version = EbApiEndpoint.add_identity.getUrl();
    Uri uri = Uri.parse(api2Version);
    String expectedPath = uri.getPath();
    String path = connection.getURL().getPath();
    // An alias is created when the request hit the add-identity path or when merge_ids were sent.
    if (user != null && (expectedPath.equals(path) || mergeRequested)) {
      analyticsComponent.getAliasUseCase().alias(user);
    }
  }

  /**
   * Adds any tags to push service adapter, that were sent from /login response
   */
  private static void addPushServiceTags(final JSONObject json) {
    try {
      final PushServiceAdapter pushSA =
          Product.getInstance().getAppComponent(PushServiceAdapter.class);
      // A missing "roles" key throws here, which also skips the ua_tags below. The value is parsed
      // as a JSON array string.
      final String jsonRoles = json.getString("roles");

      if (Util.isNotEmpty(jsonRoles)) {
        final JSONArray roles = new JSONArray(jsonRoles);
        for (int i = 0; i < roles.length(); i++) {
          pushSA.addRoleTag(roles.getString(i));
        }
      }

      final JSONObject userInfo = json.getJSONObject("user");
      if (userInfo != null) {
        final JSONArray uaTags = userInfo.optJSONArray("ua_tags");
        if (uaTags != null) {
          for (int i = 0; i < uaTags.length(); i++) {
            // Tags get a prefix, so "vip" becomes "ua_tag/vip".
            pushSA.addTags(java.util.Collections.singleton("ua_tag/" + uaTags.getString(i)));
          }
        }
      }
    } catch (JSONException x) {
      Log.error("SyncLoginRequest", "SyncLoginRequest.addPushServiceTags(): " + x.getMessage());
    }
  }

  /**
   * Saves all the data from the authentication response into the internal pref store
   *
   * @param json the authentication response JSON
   * @param pid the db name
   */
  private static void saveInternalPrefs(final JSONObject json, final String pid) {
    try {
      // user.profile.data must all be present. If any is missing, none of the values below are
      // saved.
      JSONObject user = json.getJSONObject("user");
      JSONObject profile = user.getJSONObject("profile");
      JSONObject data = profile.getJSONObject("data");

      String permissions = json.optString("permissions");
      String gameRole = json.optString("game_role");
      boolean profileExists = profile.optBoolean("populated", false);
      // Sharing is on only for "1". The user counts as opted out only when profile_visible is "0",
      // and is visible by default.
      boolean shareScheduleEnabled = data.optString("share_my_schedule", "0").equals("1");
      boolean optedOut = data.optString("profile_visible", "1").equals("0");
      int topFilter = data.optInt("top_filter", -1);
      String qrCode = data.optString("qr_code");

      String originalSerial = data.optString("original_serial");
      String infoStr = data.toString();

      Sync.setUserPermissions(pid, permissions);
      Sync.setUserGameRole(pid, gameRole);
      Sync.setProfileExists(pid, profileExists);
      Sync.setShareScheduleEnabled(shareScheduleEnabled);
      Sync.setTopFilter(pid, topFilter);
      Sync.setQrCode(pid, qrCode);
      Sync.setOriginalSerial(pid, originalSerial);
      Sync.setUserDataJson(pid, infoStr);
      // Without an external opt-in API, the flag is stored locally. Otherwise, when optedOut
      // differs from isAttendeeListOptedOut, isAttendeeListOptedOut decides: true calls showProfile
      // and false calls hideProfile.
      if (Product.getInstance().getExternalOptInApi() == null) {
        Sync.setAttendeeListOptOut(optedOut);
      } else {
        boolean storedOptedOut = AttendeeApi.getInstance().isAttendeeListOptedOut();
        if (optedOut != storedOptedOut) {
          if (storedOptedOut) {// opting in
            AttendeeApi.getInstance().optInAttendeeList((OnFinishListener) null);
          } else {// opting out
            AttendeeApi.getInstance().optOutAttendeeList(Controller.getAppContext(), null);
          }
        }
      }
    } catch (JSONException x) {
      Log.error("SyncLoginRequest", "SyncLoginRequest.saveInternalPrefs(): " + x.getMessage());
    }
  }

  /**
   * Returns the list of roles as a set of Role objects
   *
   * @param json the json
   * @return list of roles
   */
  private static List<Role> makeRoles(final JSONObject json) {
    try {
      List<Role> roles = new ArrayList<Role>();

      // roles_map maps role id to name. If it is missing or malformed, an empty list is returned.
      JSONObject rolesMap = json.getJSONObject("roles_map");
      Iterator<String> it = rolesMap.keys();
      while (it.hasNext()) {
        String id = it.next();
        String name = rolesMap.getString(id);
        roles.add(new Role(id, name));
      }

      return roles;
    } catch (JSONException x) {
      Log.error("SyncLoginRequest", "SyncLoginRequest.makeRoles(): " + x.getMessage());
    }

    return new ArrayList<>();
  }

  /**
   * Writes the POST information
   *
   * @return callback
   */
  @Override
  protected Object getBody() throws IOException {
    Map<String, Object> postValues = getPostValues();

    PushAppComponent appComponent =
        Product.getInstance().getAppComponent(PushAppComponent.class);
    if (appComponent != null) {
      // The push token is sent only when the push component and the token both exist, under the
      // key the push service names.
      String pushKey = appComponent.getService().getPushToken();
      if (pushKey != null) {
        postValues.put(appComponent.getService().getPushTokenKey(), pushKey);
      }
    }

    JSONObject jsonPost = new JSONObject();
    try {
      for (Map.Entry<String, Object> entry : postValues.entrySet()) {
        // Every post value goes into a single JSON body; a put that throws stops the copy, and the
        // partial object is sent.
        jsonPost.put(entry.getKey(), entry.getValue());
      }
    } catch (JSONException e) {
      Log.error("SyncLoginRequest", "onWrite", e);
    }
    return jsonPost.toString();
  }

  /**
   * Invoked when the network request is done
   *
   * @param success true if successful
   */
  @Override
  protected void onComplete(boolean success) {
    if (!success) {
      // if we are out of reach or can't connect
      if (this.getStatusCode() == 401) {
        this.reportResult(false);
      } else {
        this.notifyError();
      }
    }
  }

  protected void notifyError() {
    Util.runOnMainThread(new Runnable() {
      public void run() {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        listener.onError();
      }
    });
  }

  /**
   * Presents the error alert
   *
   * @param success true/false
   * @param result the result
   */
  protected void showResult(final boolean success, final String result, final int code) {
    // Runs on the UI thread. A null result gets a default text, success shows a toast and failure
    // posts an alert. The listener is always called last, with code 0 when it comes from
    // reportResult.
    Util.runOnMainThread(new Runnable() {
      public void run() {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        String response = result;

        // if the result is null, we set the default result based on success
        if (result == null) {
          // if successful
          if (success) {
            // we use the standard text
            response = context.getString(R.string.Login_successful);
          } else {
            // unknown error
            response = SEMANTICS.unknownErrorMessage();
          }
        }

        // if we are successful, we toast
        if (success) {
          AlertUtil.newToastBuilder().setText(response).show();
        } else {
          // show a alert with just one OK button
          AlertDialogFragment.ArgsBuilder b = new AlertDialogFragment.ArgsBuilder();
          b.setMessage(response);
          b.setPositiveLabel(R.string.ok);
          Bundle dialogArgs = b.build();

          // create the dialog
          AlertDialogFragment dialog = new AlertDialogFragment();
          dialog.setArguments(dialogArgs);

          // and post the dialog to the event bus
          BusProvider.post(new DialogPostWrapper(dialog, "alert"));
        }

        listener.onResult(success, code);
      }
    });
  }
}
