/*
 * Defines the OAuth 2.0 endpoints used by the service: authorization and token URLs are built from
 * the base URL and endpoint paths in settings, and client credentials go in the request body.
 */
package com.galnevel.ces

import android.net.Uri
import com.pritelor.oauth.settings.OAuthSettings
import com.github.scribejava.core.builder.api.ClientAuthenticationType
import com.github.scribejava.core.builder.api.DefaultApi20

class OktaOAuthApi20(
        private val settings: OAuthSettings
) : DefaultApi20() {
    override fun getAccessTokenEndpoint(): String {
        // appendEncodedPath adds the endpoint after the base path without re-encoding it, so
        // slashes in the endpoint stay path separators.
        return Uri.parse(getBaseUrl()).buildUpon().appendEncodedPath(settings.tokenEndpoint()).toString()
    }

    protected override fun getAuthorizationBaseUrl(): String {
        return Uri.parse(getBaseUrl()).buildUpon().appendEncodedPath(settings.authEndpoint()).toString()
    }

    override fun getClientAuthenticationType(): ClientAuthenticationType {
        return ClientAuthenticationType.REQUEST_BODY
    }

    protected fun getBaseUrl(): String {
        return settings.baseUrl()
    }
}
