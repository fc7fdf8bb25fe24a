/*
 * Bridges chat view callbacks to a BotPresenter: suggestion taps go to sendMessageAction, link
 * actions go to openLink and retries go to submitMessage, each passing the tapped ChatMessage
 * through unchanged. The two themes are built lazily from the application context on first read
 * and then reused, so every adapter made by createCompoundItemAdapter shares one theme instance.
 */
package com.pritelor.library.feature.bot.view

import android.app.Activity
import android.net.Uri
import com.pritelor.library.feature.bot.view.chat.ChatCompoundItemTheme
import com.pritelor.library.feature.bot.view.chat.ChatMessage
import com.pritelor.library.feature.bot.view.chat.ChatMessageAdapter
import com.pritelor.library.feature.bot.view.chat.ChatModule
import com.pritelor.library.feature.bot.view.chat.CompoundItemAdapter
import com.pritelor.library.feature.bot.view.chat.CompoundItemTheme
import com.pritelor.library.feature.bot.view.chat.theme.DefaultSuggestionChipMessageTheme
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme
import com.selbero.azimov.Controller

/**
 * [ChatModule] implementation for Bot Messages
 */
internal class BotChatModule(private val mPresenter: BotPresenter) : ChatModule {

    /**
     * Each read of this getter builds a new listener object, so two reads give distinct instances
     * that forward to the same presenter.
     */
    override val suggestionListener: ChatMessageAdapter.OnSuggestionListener
        get() = object : ChatMessageAdapter.OnSuggestionListener {
            override fun onSuggestion(it: ChatMessage) {
                mPresenter.sendMessageAction(it)
            }
        }

    override val actionListener: ChatMessageAdapter.OnActionListener
        get() = object : ChatMessageAdapter.OnActionListener {
            override fun onAction(chatMessage: ChatMessage, uri: Uri) {
                mPresenter.openLink(chatMessage, uri)
            }
        }

    override val suggestionChipMessageTheme: SuggestionChipMessageTheme get() = _suggestionChipMessageTheme

    /**
     * Not a ChatModule override; it exposes the same lazily built instance that
     * createCompoundItemAdapter hands to every adapter it creates.
     */
    val compoundItemTheme: CompoundItemTheme
        get() = _compoundItemTheme

    override val messageRetryListener: ChatMessageAdapter.OnMessageRetryListener
        get() = object : ChatMessageAdapter.OnMessageRetryListener {
            override fun onRetry(it: ChatMessage) {
                mPresenter.submitMessage(it)
            }
        }

    override fun createCompoundItemAdapter(activity: Activity): CompoundItemAdapter {
        return CompoundItemAdapter(activity, compoundItemTheme)
    }

    /**
     * Lazily created [ChatCompoundItemTheme] for compound items
     */
    private val _compoundItemTheme: CompoundItemTheme by lazy {
        // Controller.getAppContext() is read only on first access, so the application context must
        // be available by the time a theme is first requested.
        ChatCompoundItemTheme(Controller.getAppContext())
    }

    /**
     * Lazily created [DefaultSuggestionChipMessageTheme] for suggestion chips
     */
    private val _suggestionChipMessageTheme: SuggestionChipMessageTheme by lazy {
        DefaultSuggestionChipMessageTheme(Controller.getAppContext())
    }
}
