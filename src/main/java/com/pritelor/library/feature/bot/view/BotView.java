/*
 * Callbacks through which BotPresenter drives the chat screen, adding list operations, connection
 * state, input clearing and the host Activity to the standard loading, content and error view.
 */
package com.pritelor.library.feature.bot.view;

import android.app.Activity;

import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.library.feature.bot.view.chat.ChatMessage;

import java.util.List;

interface BotView extends IMvpLceView<List<ChatMessage>> {

    void setMessages(List<ChatMessage> messages);

    void addMessage(ChatMessage message);

    void updateMessage(ChatMessage chatMessage);

    void setConnected(boolean connected);

    void showSentMessage(ChatMessage message);

    Activity getActivity();

    void clearInput();
}
