/*
 * Declares the contract for tracking a list of roles as analytics groups.
 */
package com.pritelor.analytics2.domain

import com.pritelor.core.user.Role

interface AnalyticsGroupUseCase {
    fun group(roles : List<Role>)
}
