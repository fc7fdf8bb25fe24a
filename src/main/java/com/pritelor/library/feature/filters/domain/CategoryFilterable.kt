/*
 * Filterable item exposing identifiers that category filters match against.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.core.model.ObjectIdentifier

interface CategoryFilterable : Filterable {
    val identifiers: List<ObjectIdentifier>
}
