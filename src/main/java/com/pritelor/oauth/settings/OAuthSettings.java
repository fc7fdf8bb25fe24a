package com.pritelor.oauth.settings;

import com.selbero.azimov.Settings;

/**
 * The settings of an OAuth 2.0 web login. Each value is read from the event's settings under its
 * AUTH_ key unless an implementation gives it.
 */
public interface OAuthSettings {

    String responseType();

    String getCancelUrl();

    String getErrorMessage();

    String getClientSecret();

    default String getApiKey() {
        return clientId();
    }

    default String getApiSecret() {
        return getClientSecret();
    }

    default String clientId() {
        return Settings.getString("AUTH_oauth_client_id");
    }

    default String callbackUrl() {
        return Settings.getString("AUTH_oauth_callback_url");
    }

    default String scope() {
        return Settings.getString("AUTH_oauth_scope");
    }

    default String getLoginSuccessUrl() {
        return Settings.getString("AUTH_login_success_url");
    }

    default String baseUrl() {
        return Settings.getString("AUTH_oauth_base_url");
    }

    default String tokenEndpoint() {
        return Settings.getString("AUTH_oauth_token_endpoint");
    }

    default String authEndpoint() {
        return Settings.getString("AUTH_oauth_auth_endpoint");
    }
}
