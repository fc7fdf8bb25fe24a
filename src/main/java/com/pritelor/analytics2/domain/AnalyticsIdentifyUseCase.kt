/*
 * Declares the contract for identifying a possibly null user to analytics.
 */
package com.pritelor.analytics2.domain

import com.pritelor.core.user.User

interface AnalyticsIdentifyUseCase {
    fun identify(user: User?)
}
