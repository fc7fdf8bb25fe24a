/*
 * Binds one suggestion chip: a text inside a CardView that reports clicks to an
 * OnSuggestionListener. Text and card styling come from the SuggestionChipMessageTheme once, in
 * init. bindMessage only sets the text and stores the ChatMessage as the card's tag, and the click
 * handler reads that tag back. The listener therefore receives the message last bound to this
 * holder. Pressing the card animates its elevation up, and release or cancel animates it back.
 */
package com.pritelor.library.feature.bot.view.chat

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme

internal class SuggestionChipViewHolder(
    itemView: View,
    theme: SuggestionChipMessageTheme
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * Set by the adapter on each bind. While it is null, clicks do nothing.
     */
    var suggestionListener: ChatMessageAdapter.OnSuggestionListener? = null

    private val messageText: TextView = itemView.findViewById(R.id.tv_message)
    private val cardView: CardView = itemView.findViewById(R.id.cv_message)

    private fun applyTextTheme(messageTheme: SuggestionChipMessageTheme) {
        messageText.apply {
            setTextIsSelectable(false)
            textSize = messageTheme.textSize
            setTextColor(messageTheme.textColor)
            // Passing the current typeface keeps the font family and applies only the theme's
            // style.
            setTypeface(typeface, messageTheme.textStyle)
        }
    }

    override fun onClick(view: View) {
        // A tag that is missing or is not a ChatMessage makes the click do nothing.
        val chatMessage = cardView.tag as? ChatMessage
        if (suggestionListener != null && chatMessage != null) {
            suggestionListener?.onSuggestion(chatMessage)
        }
    }

    /**
     * Kotlin runs this after the property initializers declared above it, so messageText and
     * cardView are already found when the themes are applied.
     */
    init {
        applyTextTheme(theme)
        applyCardTheme(theme)
    }

    fun bindMessage(chatMessage: ChatMessage) {
        messageText.text = chatMessage.text
        // The tag is what onClick reads back, so it must be set on every bind for a recycled chip
        // to report its new message.
        cardView.setTag(chatMessage)
        cardView.setOnClickListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun applyCardTheme(messageTheme: SuggestionChipMessageTheme) {
        val radius = messageTheme.cornerRadius
        val backgroundDrawable = GradientDrawable().apply {
            setColor(messageTheme.backgroundColor)
            // The drawable and the card share one radius, so the stroke follows the card's rounded
            // corners.
            cornerRadius = radius
            setStroke(messageTheme.borderWidth, messageTheme.borderColor)
        }

        cardView.background = backgroundDrawable
        cardView.radius = radius
        cardView.cardElevation = messageTheme.elevation

        cardView.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Each press starts a new animator from the resting elevation to the focused
                    // elevation.
                    ValueAnimator.ofFloat(
                        messageTheme.elevation,
                        messageTheme.focusedElevation
                    ).apply {
                        addUpdateListener {
                            cardView.cardElevation = it.animatedValue as Float
                        }
                        start()
                    }
                }
                // Cancel is handled like release, so a press that turns into a scroll still
                // returns the card to resting elevation.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    ValueAnimator.ofFloat(
                        messageTheme.focusedElevation,
                        messageTheme.elevation
                    ).apply {
                        addUpdateListener {
                            cardView.cardElevation = it.animatedValue as Float
                        }
                        start()
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the card's click listener still
            // fires.
            false
        }
    }
}
