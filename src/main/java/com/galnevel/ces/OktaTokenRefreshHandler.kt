/*
 * Trades the stored refresh token for new tokens with a form-encoded request to the Okta token
 * endpoint. The listener gets true after the access token, any new refresh token and the absolute
 * expiry are saved to external prefs. It gets false when the request fails, and then nothing is
 * changed.
 */
package com.galnevel.ces

import com.selbero.azimov.Controller
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.Log
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Refreshes the external (Okta) token
 */
class OktaTokenRefreshHandler {
    private val tag = "OktaTokenRefreshHandler"

    fun refreshToken(onFinishListener: OnFinishListener) {
        // Scope and client ID come from a fresh OktaOauthSettings, so they match those used at
        // login.
        val requestData = mapOf(
                "grant_type" to "refresh_token",
                "refresh_token" to Sync.getExternalRefreshToken(),
                "scope" to OktaOauthSettings().scope(),
                "client_id" to OktaOauthSettings().clientId()
        )
        val request = ApiRequest.create(Controller.getAppContext(), CESKV().oktaBaseUrl + CESKV().tokenEndpoint)
        request.setParams(requestData)
        request.useFormEncoding()
        request.setJsonObjectRequestListener(ApiRequest.JsonObjectRequestListener { success, _request, result: JSONObject? ->
            if (success) {
                val prefs = Sync.getExternalPrefs()

                val accessToken = result?.getString("access_token")
                accessToken?.let { prefs.putString("external_token", it) }

                // isNull is true for both a missing and a JSON-null field; in either case the
                // stored refresh token is kept.
                val refreshToken = result?.takeUnless { it.isNull("refresh_token") }?.getString("refresh_token")
                refreshToken?.let { prefs.putString("external_refresh_token", it) }

                val expiresIn = result?.getLong("expires_in")
                // Stored as absolute milliseconds: expires_in 3600 at a clock of 1,000,000 ms is
                // stored as 4,600,000.
                expiresIn?.let { prefs.putLong("external_token_expires", TimeUnit.SECONDS.toMillis(it) + System.currentTimeMillis()) }
                // Reported as success even when result was null and nothing was saved.
                onFinishListener.onFinish(true)
            } else {
                Log.verbose(tag, "External token refresh failed. Result: $result")
                onFinishListener.onFinish(false)
            }
        })
        request.execute()
    }

}
