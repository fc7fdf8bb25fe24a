/*
 * Standalone styling contract for suggestion chips; it does not extend ChatMessageTheme, so
 * implementations define every value.
 */
package com.pritelor.library.feature.bot.view.chat.theme

interface SuggestionChipMessageTheme {
    val backgroundColor: Int
    val cornerRadius: Float
    val textColor: Int
    val textStyle: Int
    val textSize: Float
    val borderColor: Int
    val borderWidth: Int
    val elevation: Float
    val focusedElevation: Float
}
