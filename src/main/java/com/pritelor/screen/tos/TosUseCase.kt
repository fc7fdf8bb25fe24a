/*
 * Keeps the terms-of-service acceptance flag in preferences and reports acceptance to analytics.
 * Agreeing sets the flag and sends a "tos_accepted.v1" event carrying the terms URI. Resetting
 * clears the flag.
 */
package com.pritelor.screen.tos

import android.net.Uri
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal

open class TosUseCase(
    private val analyticsComponent: AnalyticsComponent,
    private val config: TosConfig = TosConfig(),
    private val preference: Preference = PrefsGlobal.getInstance(),
) {

    open fun agreeToTermsOfService(
        tosUri: Uri,
    ) {
        preference.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, true)

        analyticsComponent.getTrackUseCase().track(
            object : TrackEvent {
                override val name: String = "tos_accepted.v1"
                override val properties: Map<String, Any> = mapOf(
                    "tosUrl" to tosUri,
                )
            }
        )
    }

    /**
     * For example: enabled and never accepted gives true, enabled and accepted gives false, and
     * disabled gives false whatever the flag holds.
     */
    open fun isTermsRequired(): Boolean = config.isEnabled() && !preference.getBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false)

    open fun resetAgreement() {
        preference.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false)
    }

    companion object {
        private const val PREF_TERMS_OF_SERVICE_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED"
    }
}
