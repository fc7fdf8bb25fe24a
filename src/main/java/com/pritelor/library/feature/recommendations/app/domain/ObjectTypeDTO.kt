/*
 * Domain object type: a required type with an optional subtype.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class ObjectTypeDTO(
    val type: String,
    val subtype: String?
)
