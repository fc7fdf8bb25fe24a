/*
 * Builds a ScribeJava ServiceBuilder from OAuthSettings. The API key goes to the constructor. The
 * secret, callback URL, scope and response type are applied only when they are non-blank, so null
 * or empty settings leave the builder's defaults.
 */
package com.pritelor.oauth

import com.pritelor.oauth.settings.OAuthSettings
import com.github.scribejava.core.builder.ServiceBuilder

class EBOAuthServiceBuilder(authConfig: OAuthSettings) : ServiceBuilder(authConfig.apiKey) {

    init {

        val apiSecret = authConfig.apiSecret
        if (!apiSecret.isNullOrBlank()) {
            super.apiSecret(apiSecret)
        }

        val callbackUrl = authConfig.callbackUrl()
        if (!callbackUrl.isNullOrBlank()) {
            super.callback(callbackUrl)
        }

        val scope = authConfig.scope()
        if (!scope.isNullOrBlank()) {
            super.scope(scope)
        }

        val responseType = authConfig.responseType()
        if (!responseType.isNullOrBlank()) {
            super.responseType(responseType)
        }
    }

}
