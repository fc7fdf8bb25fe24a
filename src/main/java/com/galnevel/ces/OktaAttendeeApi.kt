/*
 * Runs a PKCE login against an Okta server, checks the returned token and records the result.
 * doOAuthWebLogin builds the authorization URL, keeps its PKCE pair in `pkce` and shows a web
 * login dialog on the main thread. requestAccessToken exchanges an authorization code on the disk
 * thread using that verifier, saves the tokens and id_token to external prefs, then calls
 * retrieveUserId to check the JWT claims. A resolved user ID leads to syncLoginWithExternalAuth,
 * and each failure in requestAccessToken ends in onLoginResult(false). The logging-in flag stops a
 * second login from starting while one is running.
 */
package com.galnevel.ces

import android.app.Activity
import android.app.AlertDialog
import android.webkit.CookieManager
import android.webkit.ValueCallback
import androidx.fragment.app.FragmentActivity
import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT
import com.pritelor.oauth.EBOAuthServiceBuilder
import com.pritelor.oauth.OAuth20AttendeeApi
import com.pritelor.oauth.settings.OAuthSettings
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.oauth.OAuth20Service
import com.github.scribejava.core.pkce.PKCE
import com.selbero.azimov.Controller
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.Sync
import com.selbero.azimov.services.ThreadManager
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/*
    Handles CES logins through Okta: creates and handles the WebLoginDialog and resolves the user ID.
 */
class OktaAttendeeApi constructor(override val settings: OAuthSettings) : OAuth20AttendeeApi(settings) {
    /**
     * Supplies the issuer URL, SSO claim name, invalid-login dialog texts and logout settings read
     * below.
     */
    private val cesStore: CESKV = CESKV()
    /**
     * Set only by doOAuthWebLogin, then read by requestAccessToken and retrieveUserId, so those
     * steps rely on an earlier doOAuthWebLogin on this same instance.
     */
    private var pkce: PKCE? = null

    protected fun getApi(): DefaultApi20 {
        return OktaOAuthApi20(settings)
    }

    /**
     * Each call builds a new service with a fresh random state value, the settings' client ID as
     * API key and the OktaOAuthApi20 endpoints.
     */
    override fun getService(): OAuth20Service {
        val builder = EBOAuthServiceBuilder(settings)
        builder.state(UUID.randomUUID().toString())
        builder.apiKey(settings.clientId())
        return builder.build(getApi()) as OAuth20Service
    }

    /**
     * Runs on the disk thread. A null code ends the login as a failure after dropping the stored
     * tokens. Otherwise the code is exchanged, the tokens are saved and the user ID is resolved
     * before success is reported.
     */
    override fun requestAccessToken(service: OAuth20Service, code: String?) {
        ThreadManager.diskManager().execute {
            if (code == null) {
                clearTokens()
                onLoginResult(false)
                return@execute
            }

            // With no PKCE pair, an empty string is sent as the verifier.
            val codeVerifier: String? = pkce?.codeVerifier
            val response = try {
                service.getAccessToken(code, codeVerifier ?: "")
            } catch (e: Exception) {
                Log.verbose(TAG, "Access token request failed.")
                onLoginResult(false)
                return@execute
            }
            val accessToken = response.accessToken
            val refreshToken = response.refreshToken
            var expiresAt: Long = 0

            // For example, expires_in 3600 at a clock of 1,000,000 ms gives expiresAt 4,600,000;
            // without expires_in it stays 0.
            if (response.expiresIn != null) {
                // Add expires_in (seconds) to now() to create our expires_at
                expiresAt = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(response.expiresIn.toLong())
            }

            // Tokens are saved before the id_token is parsed, so they remain stored even when a
            // later step fails the login.
            saveTokens(accessToken, refreshToken, expiresAt)

            val idToken: String?
            try {
                val jsonObject = JSONObject(response.rawResponse)
                // JSONObject.get throws JSONException when id_token is missing, and that ends the
                // login below.
                idToken = jsonObject["id_token"] as String
            } catch (e: JSONException) {
                Log.verbose(TAG, "idToken could not be parsed from response.")
                onLoginResult(false)
                return@execute
            }

            val prefs = Sync.getExternalPrefs()
            // logout later reads this value as its id_token_hint.
            prefs.putString("external_id_token", idToken)

            prefs.putString("external_refresh_token", refreshToken)

            retrieveUserId(service, response, object : OnOAuthUserIdFinishListener {
                override fun onUserIdFinished(hasResolvedUserId: Boolean, userId: String) {
                    // Both the flag and a non-empty ID are needed; the ID is stored before
                    // syncLoginWithExternalAuth runs.
                    if (hasResolvedUserId && !userId.isNullOrEmpty()) {
                        Sync.getExternalPrefs().putString("external_user_id", userId)
                        syncLoginWithExternalAuth()
                    } else {
                        onLoginResult(false)
                    }
                }
            })

        }
    }

    /**
     * Clears the in-progress flag so a new login can start. Each pending listener is notified once
     * and then dropped. Any result other than true, including null, clears the web cookies.
     */
    override fun onLoginResult(result: Boolean?) {
        // The flag is cleared before listeners run, so a listener that starts a new login is not
        // blocked.
        setLoggingIn(false)
        // Dismiss the loading dialog whether we were successful or not.
        dismissLoadingDialog()
        for (listener in getOnFinishListeners()) listener.onFinish(result)
        getOnFinishListeners().clear()
        if (result != true) {
            clearCookies()
        }
    }

    /**
     * Decodes the access token as a JWT and calls the listener synchronously on the caller's
     * thread. An undecodable token counts as rejected, and so does one whose issuer, audience or
     * client-id claim does not match. On success the SSO claim named by cesStore is the user ID,
     * and the PKCE pair is saved first.
     */
    protected fun retrieveUserId(service: OAuth20Service, tokenResponse: OAuth2AccessToken, onFinishListener: OnOAuthUserIdFinishListener) {
        var idToken: JWT? = null

        try {
            idToken = JWT(tokenResponse.accessToken)
        } catch (e: DecodeException) {
            /* no-op */
        }

        // Reject tokens with another issuer, audience or client id
        if (idToken == null || idToken.issuer != cesStore.issuerUrl || idToken.audience?.contains(CESConstants.baseUrl) != true || idToken.getClaim(CESConstants.clientIdKey).asString() != settings.clientId()) {
            Util.runOnMainThread {
                // If the activity is gone, no dialog is shown, but the failure is still reported
                // below.
                val context = getActivityRef().get() ?: return@runOnMainThread
                AlertDialog.Builder(context)
                        .setTitle(cesStore.invalidLoginTitle)
                        .setMessage(cesStore.invalidLoginMessage)
                        .setNeutralButton(cesStore.invalidLoginButton) { _, _ -> }
                        .create()
                        .show()
            }
            // Failure is reported at once, without waiting for the dialog to be closed.
            onFinishListener.onUserIdFinished(false, "")
            return
        }

        val userId = idToken.getClaim(cesStore.ssoIdKeyName).asString()
        if (userId == null) {
            Log.verbose(TAG, "SSO ID field not found in claims.")
            onFinishListener.onUserIdFinished(false, "")
            return
        }
        with(Sync.getExternalPrefs()) {
            // Empty strings are stored when no PKCE pair exists.
            putString(CESConstants.pkceChallengeKey, pkce?.codeChallenge.orEmpty())
            putString(CESConstants.pkceVerifierKey, pkce?.codeVerifier.orEmpty())
        }
        onFinishListener.onUserIdFinished(true, userId)
    }

    override fun doOAuthWebLogin(activity: Activity, service: OAuth20Service) {
        // The activity reference is replaced before the in-progress check, so even a refused
        // second call swaps the stored activity; an activity that is not a FragmentActivity gives
        // a null reference.
        setActivityRef(WeakReference(activity as? FragmentActivity))
        if (isLoggingIn()) return
        setLoggingIn(true)

        val url = service.getAuthorizationUrlWithPKCE(getAdditionalAuthorizationParams())
        // The PKCE pair is replaced before the activity check, so a call that exits early still
        // overwrites it.
        pkce = url.pkce
        val fragmentActivity = getActivityRef().get() ?: run {
            // Resets the flag so a later attempt can run; no finish listener is notified on this
            // path.
            setLoggingIn(false)
            return
        }

        Util.runOnMainThread {
            val oAuthWebLoginDialog = CESOAuthWebLoginDialog(fragmentActivity, url.authorizationUrl, createWebLoginListener(service))
            // Only a weak reference to the dialog is kept.
            setWebLoginDialog(WeakReference(oAuthWebLoginDialog))
            oAuthWebLoginDialog.show()
        }
    }

    override fun logout(activity: Activity?) {
        // When enabled, sends a GET to the logout endpoint with the stored id token as hint, or an
        // empty hint if none is stored; cookies are cleared whatever happens to that request.
        if (cesStore.isLogoutCallEnabled) {
            val request = ApiRequest.create(
                    Controller.getAppContext(),
                    cesStore.oktaBaseUrl + cesStore.logoutEndpoint + "?id_token_hint=" + Sync.getExternalPrefs().getString("external_id_token", "")
            )
            request.useGet()
            request.execute()
        }
        removeSessionCookies()
        super.logout(activity)
    }

    /**
     * Clear the session cookies
     */
    private fun removeSessionCookies() {
        val cookieManager = CookieManager.getInstance()

        // The callback only logs whether removal happened.
        cookieManager?.removeSessionCookies(object : ValueCallback<Boolean> {
            override fun onReceiveValue(remove: Boolean) {
                Log.verboseFor(this, "Cookies successfully cleared: $remove")
            }
        })
    }


    companion object {
        private const val TAG = "OktaAttendeeApi"
    }

}
