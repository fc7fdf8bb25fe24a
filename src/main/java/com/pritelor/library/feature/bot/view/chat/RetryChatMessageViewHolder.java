/*
 * Text message holder that can offer a retry. showContent makes the card and retry view clickable
 * and adds a selectable foreground. collapseContent and fadeOutContent both remove that state and
 * differ only in whether the message text becomes selectable. Taps on the card or the retry view
 * reach onClick, which passes the ChatMessage on the content layout's tag to the retry listener.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme;

/**
 * ViewHolder that represents chat message with an option to retry the message.
 */
class RetryChatMessageViewHolder extends TextChatMessageViewHolder implements View.OnClickListener {

    private ChatMessageAdapter.OnMessageRetryListener retryListener;

    private final Drawable foreground;

    RetryChatMessageViewHolder(View itemView, TextMessageTheme messageTheme) {
        super(itemView, messageTheme);
        retryView.setOnClickListener(this);
        // Fetched once from the theme so that showContent can reattach it on every call.
        foreground = messageTheme.getSelectableBackground(itemView.getContext());
    }

    @Override
    protected void collapseContent(float endAlpha) {

        resetRetryState(endAlpha);
        messageText.setTextIsSelectable(false);
    }

    @Override
    protected void fadeOutContent(float endAlpha) {

        resetRetryState(endAlpha);
        messageText.setTextIsSelectable(true);
    }

    @Override
    public void onClick(View view) {

        // The tap does nothing if no listener is set or the tag is not a ChatMessage.
        if (retryListener != null) {
            Object tag = contentLayout.getTag();
            if (tag instanceof ChatMessage) {
                retryListener.onRetry((ChatMessage) tag);
            }
        }
    }

    private void resetRetryState(float endAlpha) {

        retryView.setVisibility(View.GONE);
        cardView.setAlpha(endAlpha);
        cardView.setOnClickListener(null);
        cardView.setForeground(null);
    }

    void setRetryListener(ChatMessageAdapter.OnMessageRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    protected void showContent(float endAlpha) {

        retryView.setVisibility(View.VISIBLE);
        cardView.setAlpha(endAlpha);
        cardView.setOnClickListener(this);
        messageText.setTextIsSelectable(false);
        cardView.setForeground(foreground);
    }
}
