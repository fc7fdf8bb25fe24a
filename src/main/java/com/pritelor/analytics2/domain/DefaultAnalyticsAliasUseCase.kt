/*
 * Forwards alias requests to the analytics manager only when the configuration is not anonymous,
 * so anonymous sessions never alias a user.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.user.User

class DefaultAnalyticsAliasUseCase(private val component: AnalyticsComponent) : AnalyticsAliasUseCase {

    override fun alias(user: User) {
        if (!component.config.isAnonymous()) {
            component.manager.alias(user)
        }
    }
}
