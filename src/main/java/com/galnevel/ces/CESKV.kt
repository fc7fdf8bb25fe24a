/*
 * Reads the Okta login and logout settings. Each value comes from Settings under a fixed key, with
 * a built-in default, and is read again on every access rather than cached.
 */
package com.galnevel.ces

import com.selbero.azimov.Settings

class CESKV {
    val oktaBaseUrl: String
        get() = Settings.getStringOrDefault(
            "API_okta_base_url",
            "https://login.organizer.example/oauth2/AUTH_SERVER_ID"
        )

    /**
     * The endpoint defaults are relative paths, unlike the absolute base URL default.
     */
    val tokenEndpoint: String
        get() = Settings.getStringOrDefault("API_okta_token_endpoint", "/v1/token")

    val authorizeEndpoint: String
        get() = Settings.getStringOrDefault("API_okta_authorize_endpoint", "/v1/authorize")

    /**
     * Defaults to oktaBaseUrl, which may itself come from Settings.
     */
    val issuerUrl: String
        get() = Settings.getStringOrDefault("API_okta_issuer_url", oktaBaseUrl)

    val logoutEndpoint: String
        get() = Settings.getStringOrDefault("API_okta_logout_endpoint", "/v1/logout")

    val ssoIdKeyName: String
        get() = Settings.getStringOrDefault("API_okta_access_token_sso_id_key_name", "uid")

    val invalidLoginTitle: String
        get() = Settings.getStringOrDefault("SEMANTICS_okta_invalid_login_title", "Login Error")

    /**
     * Settings can override each of these login error texts. The defaults are English.
     */
    val invalidLoginMessage: String
        get() = Settings.getStringOrDefault(
            "SEMANTICS_okta_invalid_login_message",
            "There was an error logging in please try again."
        )

    val invalidLoginButton: String
        get() = Settings.getStringOrDefault("SEMANTICS_okta_invalid_login_button", "Okay")

    /**
     * The logout call counts as enabled unless Settings says otherwise.
     */
    val isLogoutCallEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_ces_okta_logout_call_enabled", true)
}
