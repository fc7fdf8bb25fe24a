/*
 * Supplies the user-facing texts for interest actions. Each method asks
 * Settings.getStringFromResource for a text by a key and a resource id. Every method except
 * loadingMessage then fills the caller's type into that text. These are default interface methods,
 * so an implementer may override any one text.
 */
package com.pritelor.interests.action.domain

import com.pritelor.interests.feature.interests.R.string
import com.selbero.azimov.Settings

interface InterestActionConfig {

    fun loadingMessage(): String {
        return Settings.getStringFromResource("SEMNATICS_interest_loading", string.interest_loading)
    }

    /**
     * String.format puts type into the text's first format specifier, using the default locale.
     * For example, a template "%s cannot be added" with type "Topic" gives "Topic cannot be
     * added".
     */
    fun cannotBeInterestedMessage(type: String): String {
        return String.format(
            Settings.getStringFromResource(
                "SEMNATICS_interest_cannot_be_interested",
                string.interest_cannot_be_interested
            ), type
        )
    }

    fun lockedMessage(type: String): String {
        return String.format(
            Settings.getStringFromResource(
                "SEMNATICS_interest_locked",
                string.interest_locked
            ), type
        )
    }

    fun removeMessage(type: String): String {
        return String.format(
            Settings.getStringFromResource(
                "SEMNATICS_interest_remove",
                string.interest_remove
            ), type
        )
    }

    fun saveMessage(type: String): String {
        return String.format(
            Settings.getStringFromResource(
                "SEMNATICS_interest_save",
                string.interest_save
            ), type
        )
    }
}
