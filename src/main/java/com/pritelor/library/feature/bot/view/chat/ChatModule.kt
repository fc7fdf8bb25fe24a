/*
 * Supplies the listeners, themes and compound-item adapter that the chat views need. An
 * implementation must provide only the three listeners, the suggestion chip theme and
 * createCompoundItemAdapter, because every other member has a default body. The user text, text,
 * tile and action theme factories each wrap a fresh result of createChatMessageTheme, so
 * overriding that one method changes the base styling for all four.
 */
package com.pritelor.library.feature.bot.view.chat

import android.app.Activity
import android.content.Context
import com.pritelor.library.feature.bot.view.chat.theme.ActionMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.ChatMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultActionMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultChatMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultTextMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultTileMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.TileMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.UserTextMessageTheme

internal interface ChatModule {

    val messageRetryListener: ChatMessageAdapter.OnMessageRetryListener

    /**
     * User messages get the same kind of base theme as the bot's text messages and differ only in
     * the wrapper class.
     */
    fun createUserTextMessageTheme(context: Context): TextMessageTheme =
        UserTextMessageTheme(createChatMessageTheme(context), context)

    fun createTextMessageTheme(context: Context): TextMessageTheme =
        DefaultTextMessageTheme(createChatMessageTheme(context), context)

    /**
     * With this default body, each call builds a new DefaultChatMessageTheme, so each derived
     * theme gets its own instance.
     */
    fun createChatMessageTheme(context: Context): ChatMessageTheme =
        DefaultChatMessageTheme(context)

    val suggestionListener: ChatMessageAdapter.OnSuggestionListener

    val suggestionChipMessageTheme: SuggestionChipMessageTheme

    val actionListener: ChatMessageAdapter.OnActionListener

    fun createTileMessageTheme(context: Context): TileMessageTheme =
        DefaultTileMessageTheme(createChatMessageTheme(context), context)

    fun createActionMessageTheme(context: Context): ActionMessageTheme =
        DefaultActionMessageTheme(createChatMessageTheme(context), context)

    /**
     * Takes an Activity rather than a Context, unlike the theme factories.
     */
    fun createCompoundItemAdapter(activity: Activity): CompoundItemAdapter

}
