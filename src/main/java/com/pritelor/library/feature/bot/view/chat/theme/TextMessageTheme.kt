/*
 * Adds background and text styling on top of the shared chat values.
 */
package com.pritelor.library.feature.bot.view.chat.theme

interface TextMessageTheme: ChatMessageTheme {
    val backgroundColor: Int
    val textColor: Int
    val textStyle: Int
    val textSize: Float
}
