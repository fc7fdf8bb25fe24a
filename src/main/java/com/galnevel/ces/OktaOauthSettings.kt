/*
 * Supplies the login's OAuth settings: base URL and endpoint paths come from a CESKV created with
 * each instance, while client ID, callback URI and scope are fixed. The scope requests openid and
 * offline_access, the latter for a refresh token.
 */
package com.galnevel.ces

import com.pritelor.oauth.settings.DefaultOAuthSettings

class OktaOauthSettings : DefaultOAuthSettings() {

    private val store = CESKV()

    override fun baseUrl(): String {
        return store.oktaBaseUrl
    }

    override fun tokenEndpoint(): String {
        return store.tokenEndpoint
    }

    override fun authEndpoint(): String {
        return store.authorizeEndpoint
    }

    override fun clientId(): String {
        return "YOUR_OKTA_CLIENT_ID"
    }

    override fun callbackUrl(): String {
        return "cesconf:///"
    }

    override fun scope(): String {
        return "openid offline_access profile"
    }
}
