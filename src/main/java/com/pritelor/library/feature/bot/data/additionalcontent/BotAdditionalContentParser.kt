/*
 * Converts lists of additional content to a string and back, both nullable.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

interface BotAdditionalContentParser {

    fun serializeContents(contents: List<BotAdditionalContent>?): String?

    fun deserializeContents(data: String?): List<BotAdditionalContent>?

}
