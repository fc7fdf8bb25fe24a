/*
 * Filterable item that may carry actions keyed by type, or null.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType

interface ActionFilterable : Filterable {
    val actions: Map<ActionType, ActionModel>?
}
