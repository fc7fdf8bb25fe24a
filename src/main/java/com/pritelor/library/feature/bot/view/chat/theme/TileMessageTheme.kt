/*
 * Tile-message styling on top of the shared chat values. cornerRadius2 sits beside the inherited
 * cornerRadius, so a tile can have its own radius.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.graphics.drawable.Drawable

interface TileMessageTheme: ChatMessageTheme {
    val backgroundColor: Int
    val titleTextColor: Int
    val descriptionTextSize: Float
    val actionTextStyle: Int
    val imageHeight: Int
    val dividerColor: Int
    val arrowDrawable: Drawable
    val titleTextStyle: Int
    val descriptionTextColor: Int
    val actionTextSize: Float
    val descriptionTextStyle: Int
    val titleTextSize: Float
    val actionTextColor: Int
    val cornerRadius2: Float
}
