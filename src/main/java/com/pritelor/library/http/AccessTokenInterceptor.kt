/*
 * Sets the Authorization header to "Bearer " plus the current account's token on each request,
 * replacing any earlier value. It then passes the request down the chain.
 */
package com.pritelor.library.http

import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.surveys.util.currentEventBaseAccount
import okhttp3.Interceptor
import okhttp3.Response

class AccessTokenInterceptor(private val userManager: UserManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = userManager.currentEventBaseAccount()?.token

        val requestBuilder = chain.request().newBuilder()
                .header("Authorization", "Bearer $token")

        return chain.proceed(requestBuilder.build())
    }
}
