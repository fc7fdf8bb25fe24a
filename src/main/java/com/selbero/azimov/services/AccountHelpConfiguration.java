package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Settings;

/**
 * Help links for forgot username / password types of links
 */
public class AccountHelpConfiguration {

    /**
     * Staging or live environment
     */
    private boolean isLiveApi = Settings.getBoolean("is_live_api", true);

    /**
     * Build the password reset page URL
     *
     * @param pid The pid value
     * @return The password reset page
     */
    public String getPasswordResetUrl(String pid) {
        String link = CONFIG.favoriteSyncForgotPassword();
        if (link == null) {
            if (isLiveApi) {
                link = "https://passwordreset.service.example/?pid=%s";
            } else {
                link = "https://staging-passwordreset.service.example/?pid=%s";
            }
        }
        return String.format(link, pid);
    }

    /**
     * The support desk link
     *
     * @return The support desk URL
     */
    public String getHelpLink() {
        return CONFIG.favoriteSyncEmailSupport();
    }

    /**
     * Checks if the password recovery link should be shown
     *
     * @return <code>True</code> if password recovery is enabled
     */
    public boolean isPasswordRecoveryEnabled() {
        return CONFIG.passwordRecoveryEnabled();
    }

    /**
     * Checks if passwordless login should be offered
     *
     * @return <code>True</code> if passwordless login is enabled
     */
    public boolean isPasswordlessLoginEnabled() {
        return CONFIG.passwordlessLoginEnabled();
    }

    /**
     * Checks if the new account url is set
     *
     * @return <code>True</code> if the link is set
     */
    public boolean hasNewAccountPath() {
        return !TextUtils.isEmpty(getNewAccountPath());
    }

    /**
     * Checks if support desk is set
     *
     * @return <code>True</code> if support desk is set
     */
    public boolean hasHelpLink() {
        return getHelpLink() != null;
    }

    /**
     * The new account path
     *
     * @return The new account path
     */
    public String getNewAccountPath() {
        return CONFIG.favoriteSyncNewAccount();
    }
}
