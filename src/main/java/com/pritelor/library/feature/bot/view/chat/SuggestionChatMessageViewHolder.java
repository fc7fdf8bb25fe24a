/*
 * Button message holder whose onClick, overriding the parent's, sends the ChatMessage on the
 * content layout's tag to the suggestion listener.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.view.View;

import com.pritelor.library.feature.bot.view.chat.theme.ActionMessageTheme;

/**
 * ViewHolder that represents chat message suggestion.
 */
class SuggestionChatMessageViewHolder extends ButtonChatMessageViewHolder {

    private ChatMessageAdapter.OnSuggestionListener suggestionListener;

    SuggestionChatMessageViewHolder(View itemView, ActionMessageTheme messageTheme) {
        super(itemView, messageTheme);
    }

    @Override
    public void onClick(View view) {

        // The click is ignored if no listener is set or the tag is not a ChatMessage.
        if (suggestionListener != null) {

            Object tag = contentLayout.getTag();
            if (tag instanceof ChatMessage) {
                suggestionListener.onSuggestion((ChatMessage) tag);
            }
        }
    }

    void setSuggestionListener(ChatMessageAdapter.OnSuggestionListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }
}
