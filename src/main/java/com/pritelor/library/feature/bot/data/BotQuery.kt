/*
 * Query sent to BotApiService.query; conversationId and context default to null.
 */
package com.pritelor.library.feature.bot.data

data class BotQuery @JvmOverloads constructor(
    val query: String?,
    val conversationId: String? = null,
    val context: String? = null
)
