package com.pritelor.oauth

import com.pritelor.oauth.settings.OAuthSettings
import com.github.scribejava.core.builder.ServiceBuilder

/**
 * Optional settings that are null or blank are never passed to the builder; only the API key is
 * always given.
 */
class EBOAuthServiceBuilder(authConfig: OAuthSettings) : ServiceBuilder(authConfig.apiKey) {

    init {

        val apiSecret = authConfig.apiSecret
        if (!apiSecret.isNullOrBlank()) {
            super.b(apiSecret)
        }

        val callbackUrl = authConfig.callbackUrl
        if (!callbackUrl.isNullOrBlank()) {
            super.c(callbackUrl)
        }

        val scope = authConfig.scope()
        if (!scope.isNullOrBlank()) {
            super.e(scope)
        }

        val responseType = authConfig.responseType()
        if (!responseType.isNullOrBlank()) {
            super.d(responseType)
        }
    }

}
