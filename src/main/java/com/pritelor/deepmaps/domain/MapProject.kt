package com.pritelor.deepmaps.domain

/**
 * Identifies which deep map project to fetch; creationDate is nullable.
 */
data class MapProject (
    val baseUrl: String,
    val customer: String,
    val project: String,
    val creationDate: Long?,
    val isLive: Boolean
)
