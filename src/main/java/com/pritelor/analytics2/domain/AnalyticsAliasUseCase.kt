/*
 * Declares the contract for linking a user's identity in analytics.
 */
package com.pritelor.analytics2.domain

import com.pritelor.core.user.User

interface AnalyticsAliasUseCase {
    fun alias(user: User)
}
