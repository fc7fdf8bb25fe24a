/*
 * Plain value holder for a guid, a numeric id and an optional name and avatar.
 */
package com.pritelor.library.feature.bot.data

data class DataBot(
    val guid: String,
    val id: Long,
    val name: String?,
    val avatar: String?
)
