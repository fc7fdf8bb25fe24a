/*
 * Holds one category; parentId and sortOrder are nullable, so a category may lack either.
 */
package com.pritelor.library.feature.schedule.data.model

data class Category(
        val id: String,
        val name: String,
        val parentId: String?,
        val sortOrder: Int?
)
