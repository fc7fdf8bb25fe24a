/*
 * Logs in with an external provider's SSO token instead of a username and password, reusing
 * SyncLoginRequest's response handling. getPostValues builds one of two bodies: a first
 * authentication with sso_id, sso_token and pid (plus an optional guest merge), or a token holder
 * adding this SSO identity through merge_ids. createAccounts adds an ExternalAccount built from
 * the external prefs. notifyError and showResult call the listener directly, with no dialog, toast
 * or main-thread hop.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Account;
import com.pritelor.core.user.ExternalAccount;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncLoginRequestWithExternalAuth extends SyncLoginRequest {

  private final String providerId;

  /**
   * Private, so the static login method is the only way to create an instance. The one-argument
   * base constructor creates no progress dialog.
   */
  private SyncLoginRequestWithExternalAuth(String providerId,
      SyncLoginRequest.OnSyncLoginRequest listener) {
    super(listener);
    this.providerId = providerId;

    Preference prefs = Sync.getExternalPrefs();
    // Records the provider only when none is stored yet, so an earlier provider id is kept across
    // later logins.
    if (!prefs.contains(Sync.KEY_EXTERNAL_PROVIDER_ID)) {
      prefs.putString(Sync.KEY_EXTERNAL_PROVIDER_ID, this.providerId);
    }
  }

  /**
   * Performs the async login request
   *
   * @param providerId the external provider id
   * @param listener the result listener
   */
  public static void login(String providerId, OnSyncLoginRequest listener) {
    // Enqueues without the network check that SyncLoginRequest.login makes.
    HttpQueue.enqueue(new SyncLoginRequestWithExternalAuth(providerId, listener));
  }

  protected String getAppKey() {
    return Product.getInstance().getExternalUserId();
  }

  @Override
  protected Map<String, Object> getPostValues() {
    Map<String, Object> postValues = new HashMap<String, Object>();

    String externalToken = Product.getInstance().getExternalToken();
    // dbName is set here from the current database, before the token lookup that picks the branch
    // below.
    this.dbName = Model.getDbName();
    String authToken = Sync.getToken(this.dbName);

    // The SSO id joins provider and app key, e.g. provider "fb" and key "123" give "fb:::123".
    String id = providerId + ":::" + getAppKey();

    // Uses the same empty-token test that the base getUrl uses, so the first-authentication body
    // goes with the authenticate endpoint and the other body with add-identity.
    if (TextUtils.isEmpty(authToken)) {
      postValues.put("sso_id", id);
      postValues.put("sso_token", externalToken);
      postValues.put("pid", this.dbName);

      // Guest ids are merged only when guests are not allowed and the config enables merge ids.
      if (!AttendeeApi.getInstance().allowsGuest()) {
        String guestId = PrefsGlobal.getInstance().getString("Sync_social_network_id", "");
        if (!TextUtils.isEmpty(guestId) && CONFIG.syncLoginUseMergeId()) {
          // add merge_ids for guest user, pre-auth
          try {
            JSONObject obj = new JSONObject();
            // The guest id is mapped to itself.
            obj.put(guestId, guestId);

            postValues.put("merge_ids", obj.toString());
            // Setting mergeRequested makes trackIdentity alias the user even when the request path
            // is not the add-identity path.
            mergeRequested = true;
          } catch (JSONException x) {
            Log.error("XomoAuthRequest", "getPostValues", x);
          }
        }
      }
    } else {
      // An existing session token is sent, and the SSO id is mapped to the external token so the
      // server can link the identities.
      postValues.put("token", authToken);
      try {
        // add merge_ids for external sso id
        JSONObject obj = new JSONObject();
        obj.put(id, externalToken);

        postValues.put("merge_ids", obj.toString());
        mergeRequested = true;
      } catch (JSONException x) {
        Log.error("XomoAuthRequest", "getPostValues", x);
      }
    }
    return postValues;
  }

  @Override
  protected List<Account> createAccounts() {
    // The base returns a fresh empty list, so the ExternalAccount comes first and processResponse
    // appends the EventbaseAccount after it.
    List<Account> servers = super.createAccounts();
    Preference prefs = Sync.getExternalPrefs();
    String externalId = prefs.getString(Sync.KEY_EXTERNAL_USER_ID, "");
    String externalToken = prefs.getString(Sync.KEY_EXTERNAL_AUTH_TOKEN, "");
    String externalRefreshToken = prefs.getString(Sync.KEY_EXTERNAL_AUTH_REFRESH_TOKEN, "");
    // Expiry defaults to 0 when no external expiry is stored.
    long externalTokenExpiration = prefs.getLong(Sync.KEY_EXTERNAL_AUTH_TOKEN_EXPIRES, 0L);
    ExternalAccount externalAccount =
        new ExternalAccount(providerId, externalId, externalToken, externalRefreshToken,
            externalTokenExpiration);

    servers.add(externalAccount);
    return servers;
  }

  @Override
  protected void notifyError() {
    // Calls the listener on the current thread.
    listener.onError();
  }

  @Override
  protected void showResult(boolean success, String result, int code) {
    // Ignores the result string and calls the listener on the current thread without posting to
    // the main thread.
    listener.onResult(success, code);
  }
}
