/*
 * Refreshes the session when a request comes back 401, then sends the request again with the
 * current token. The refresh call goes through a separate pinned client that carries app-info
 * headers, bearer tokens and the challenge authenticator, but not this interceptor, so the refresh
 * cannot trigger itself. A failed refresh with a status of 400 or more clears the user and is
 * handed back in place of the original response.
 */
package com.pritelor.library.http

import android.net.Uri
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.Account
import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.surveys.util.currentEventBaseAccount
import com.google.gson.JsonObject
import com.selbero.azimov.services.SaveProfileCompat
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class RefreshTokenInterceptor(
        private val userManager: UserManager,
        private val appInfoProvider: AppInfoProvider,
        private val accessTokenInterceptor: AccessTokenInterceptor,
        private val baseUrl: String?,
        private val saveProfileCompat: SaveProfileCompat
) : Interceptor {

    private val client: OkHttpClient

    init {
        this.client = EbOkHttp.Builder()
                .pinCertificates()
                .addAppInfoInterceptor(appInfoProvider)
                .addAccessTokenInterceptor(userManager)
                .setAccessTokenAuthenticator(userManager)
                .build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Example: "Bearer abc" becomes "abc", which can be compared with the stored token.
        val requestToken = request.header("Authorization")?.replace("Bearer", "")?.trim()

        var response = chain.proceed(request)

        if (response.code() == 401) {
            // The 401 body is closed before the request is sent again.
            response.body()?.close()

            // Refreshes run one at a time. When several requests fail together, the first one
            // refreshes and the others find a changed token and go straight to the retry.
            synchronized(this) {
                val account = userManager.currentEventBaseAccount()

                // Only refresh if the token that failed is still the current one
                if (account == null || account.token != requestToken) {
                    return@synchronized
                }

                val refreshResponse = requestAuthentication(account)

                if (!refreshResponse.isSuccessful) {
                    // A non-success response below 400 is returned without clearing the user.
                    if (refreshResponse.code() >= 400) {
                        userManager.clear()
                    }

                    return refreshResponse
                }

                refreshResponse.close()
            }

            // The retry rebuilds the Authorization header from the account's token as it stands
            // now. It also runs after a skipped refresh.
            response = accessTokenInterceptor.intercept(chain)
        }

        return response
    }

    private fun requestAuthentication(account: EventbaseAccount): Response {
        // path() replaces any path already in the base URL.
        val url = Uri.parse(baseUrl)
                .buildUpon()
                .path("/v1/live/authenticate/")
                .build()

        val request = Request.Builder()
                .url(url.toString())
                .post(buildRequestBody(account))
                .build()

        val response = client.newCall(request).execute()

        // The profile is synced from a successful refresh only when an event code is set.
        if (response.isSuccessful) {
            appInfoProvider.appInfo.eventCode?.let {
                saveProfileCompat.syncProfile(it, response)
            }
        }

        return response
    }

    private fun buildRequestBody(account: Account): RequestBody {
        val payload = JsonObject().apply {
            addProperty("token", account.token)
            addProperty("refresh", account.refreshToken)
        }


        return RequestBody.create(EbOkHttp.JSON, payload.toString())
    }
}
