/*
 * Identifies the user with the analytics manager, but passes null instead whenever the
 * configuration is anonymous, so no user is sent.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.user.User

class DefaultAnalyticsIdentifyUseCase(private val component: AnalyticsComponent) : AnalyticsIdentifyUseCase {

    override fun identify(user: User?) {
        component.manager.identify(
                if (component.config.isAnonymous()) null else user
        )
    }
}
