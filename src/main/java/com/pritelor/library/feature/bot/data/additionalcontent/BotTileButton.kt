/*
 * Tile action button: the label shown and the URI it targets.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

data class BotTileButton(val title: String, val uri: String)
