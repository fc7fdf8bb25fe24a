package com.pritelor.oauth.settings

import com.pritelor.oauth.R
import com.selbero.azimov.Settings

open class DefaultOAuthSettings : OAuthSettings {
    override fun responseType(): String =
        Settings.getStringFromResource("AUTH_oauth_response_type", R.string.AUTH_oauth_response_type)

    /**
     * Cancel URL and client secret come from getString and, unlike the other two, have no
     * resource fallback.
     */
    override fun getCancelUrl(): String = Settings.getString("AUTH_login_cancel_url")

    override fun getErrorMessage(): String =
        Settings.getStringFromResource("SEMANTICS_oauth_login_error_message", R.string.login_failed_generic_msg)

    override fun getClientSecret(): String? = Settings.getString("AUTH_oauth_client_secret")
}
