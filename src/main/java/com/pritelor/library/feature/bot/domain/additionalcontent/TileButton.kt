/*
 * Link button on a tile, pairing its title with a target URI.
 */
package com.pritelor.library.feature.bot.domain.additionalcontent

data class TileButton(val title: String, val uri: String)
