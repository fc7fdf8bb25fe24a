/*
 * A single button, identified only by the text it shows.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

data class BotButton(val text: String)
