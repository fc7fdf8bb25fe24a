/*
 * One sync target: a source plus the object type and subtype.
 */
package com.pritelor.library.feature.recommendations.app.domain

data class SyncDTO(
    val source: String,
    val type: String,
    val subtype: String?
)
