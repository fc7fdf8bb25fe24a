/*
 * Shared chat-bubble values; text and tile themes extend this, and their implementations forward
 * it by delegation.
 */
package com.pritelor.library.feature.bot.view.chat.theme

import android.content.Context
import android.graphics.drawable.Drawable

interface ChatMessageTheme {
    fun getSelectableBackground(context: Context): Drawable?
    val cornerRadius: Float
    val pendingOpacity: Float
    val errorOpacity: Float
    val errorTextColor: Int
    val spacing: Int
}
