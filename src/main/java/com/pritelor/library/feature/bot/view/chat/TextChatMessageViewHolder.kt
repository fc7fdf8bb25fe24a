/*
 * Shows a message as text in a themed CardView. The theme is applied once in init, and later binds
 * change only the text. The three content hooks all put their alpha straight onto the card, so
 * text and background fade together.
 */
package com.pritelor.library.feature.bot.view.chat

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme

internal open class TextChatMessageViewHolder(
    itemView: View,
    textTheme: TextMessageTheme
) : ChatMessageViewHolder(itemView, textTheme) {

    /**
     * Exposed as protected JVM fields so that subclasses can use these views directly.
     */
    @JvmField protected val messageText: TextView = itemView.findViewById(R.id.tv_message)
    @JvmField protected val cardView: CardView = itemView.findViewById(R.id.cv_message)

    init {
        messageText.apply {
            textSize = textTheme.textSize
            setTypeface(typeface, textTheme.textStyle)
            setTextColor(textTheme.textColor)
        }
        cardView.apply {
            radius = textTheme.cornerRadius
            setCardBackgroundColor(textTheme.backgroundColor)
        }
    }

    override fun bindMessage(currentChatMessage: ChatMessage) {
        messageText.text = currentChatMessage.text
    }

    /**
     * Both this method and bindMessage set the same TextView, so whichever runs last decides the
     * text shown.
     */
    override fun bindData(chatMessageData: ChatMessageData) {
        super.bindData(chatMessageData)
        messageText.text = chatMessageData.text
    }

    /**
     * All three hooks set the same card alpha. For example, 0.5 leaves both the text and the card
     * background half transparent.
     */
    override fun collapseContent(alpha: Float) {
        cardView.alpha = alpha
    }

    override fun fadeOutContent(alpha: Float) {
        cardView.alpha = alpha
    }

    override fun showContent(alpha: Float) {
        cardView.alpha = alpha
    }
}
