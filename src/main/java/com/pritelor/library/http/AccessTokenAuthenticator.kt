/*
 * Answers OkHttp's authentication challenges by resending the failed request as a POST whose JSON
 * body holds the current account's refresh token and token, with the raw token in the
 * Authorization header. It returns null, so that no retry is made, when there is no current
 * account or when three responses are already chained.
 */
package com.pritelor.library.http

import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.surveys.util.currentEventBaseAccount
import com.google.gson.JsonObject
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Route

class AccessTokenAuthenticator(private val userManager: UserManager) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {

        // Example: the first challenge counts 1 and the second counts 2, so both are retried; the
        // third counts 3 and stops the retries.
        if (responseCount(response) >= 3) {
            return null
        }

        val account = userManager.currentEventBaseAccount() ?: return null

        return response.request().newBuilder()
                .post(buildRequestBody(account))
                .header("Authorization", account.token ?: "")
                .build()
    }

    private fun buildRequestBody(account: EventbaseAccount): RequestBody {
        val payload = JsonObject().apply {
            addProperty("refresh", account.refreshToken)
            addProperty("token", account.token)
        }
        return RequestBody.create(EbOkHttp.JSON, payload.toString())
    }

    /**
     * Walks back through priorResponse links, counting the given response as 1.
     */
    private fun responseCount(response: Response): Int {
        var result = 1
        var priorResponse = response.priorResponse()

        while (priorResponse != null) {
            result++
            priorResponse = priorResponse.priorResponse()
        }

        return result
    }
}
