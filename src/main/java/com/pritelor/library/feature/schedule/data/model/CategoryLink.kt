/*
 * Pairs a category id with a session id at an integer depth.
 */
package com.pritelor.library.feature.schedule.data.model

data class CategoryLink(
        val categoryId: String,
        val sessionId: String,
        val depth: Int
)
