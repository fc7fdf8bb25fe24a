/*
 * Renders a tile message inside a full-width, flat CardView: an optional image, a title, an
 * optional description, a divider and an action button with an arrow. Styling comes from the
 * TileMessageTheme once, in init. bindMessage stores the current ChatMessage and removes the
 * button listener. bindData with TileChatMessageData fills the views and installs a click handler
 * that reports the stored message with the tile's buttonAction to the OnActionListener. Data of
 * any other type leaves the tile's own views unchanged.
 */
package com.pritelor.library.feature.bot.view.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.TileMessageTheme
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.Util

internal class TileChatMessageViewHolder(
    itemView: View,
    theme: TileMessageTheme
) : ChatMessageViewHolder(itemView, theme) {

    /**
     * While this is null, a button click is ignored.
     */
    var actionListener: ChatMessageAdapter.OnActionListener? = null
    private var chatMessage: ChatMessage? = null
    private val cardView: CardView = itemView.findViewById(R.id.cv_message)
    private val imageView: ImageView = itemView.findViewById(R.id.iv_image)
    private val titleText: TextView = itemView.findViewById(R.id.tv_title)
    private val descriptionText: TextView = itemView.findViewById(R.id.tv_description)
    private val divider: View = itemView.findViewById(R.id.divider)
    private val actionButton: TextView = itemView.findViewById(R.id.tv_action_button)

    init {
        imageView.apply {
            layoutParams.apply {
                height = theme.imageHeight
            }.also {
                // Setting layoutParams again after editing them makes the view request a new
                // layout with the theme height.
                layoutParams = it
            }
        }

        titleText.apply {
            textSize = theme.titleTextSize
            setTextColor(theme.titleTextColor)
            setTypeface(typeface, theme.titleTextStyle)
        }

        descriptionText.apply {
            textSize = theme.descriptionTextSize
            setTextColor(theme.descriptionTextColor)
            setTypeface(typeface, theme.descriptionTextStyle)
        }

        divider.setBackgroundColor(theme.dividerColor)

        actionButton.apply {
            textSize = theme.actionTextSize
            setTextColor(theme.actionTextColor)
            setTypeface(typeface, theme.actionTextStyle)
        }

        // Arrow icon at the end of the action button
        val chevronWidth = Util.dipToPixels(24)
        // The same pixel size is used for width and height, giving a square icon. A null theme
        // drawable clears the end slot.
        val arrowDrawable = theme.arrowDrawable?.apply {
            setBounds(0, 0, chevronWidth, chevronWidth)
        }
        // Keeps the start, top and bottom drawables already on the button and replaces only the
        // end one. setCompoundDrawables uses the bounds set just above.
        actionButton.setCompoundDrawables(
            actionButton.compoundDrawables[0],
            actionButton.compoundDrawables[1],
            arrowDrawable,
            actionButton.compoundDrawables[3]
        )
        actionButton.background = theme.getSelectableBackground(actionButton.context)

        cardView.apply {
            setCardBackgroundColor(theme.backgroundColor)
            radius = theme.cornerRadius2
        }
        cardView.apply {
            layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }.also {
                layoutParams = it
            }
        }
        // The card is kept flat whatever the theme's elevation is.
        cardView.cardElevation = 0f
    }

    override fun bindMessage(currentChatMessage: ChatMessage) {
        chatMessage = currentChatMessage
        // Removes the previous tile's handler so a recycled holder cannot fire an old action
        // before bindData installs a new one.
        actionButton.setOnClickListener(null)
    }

    override fun bindData(chatMessageData: ChatMessageData) {
        super.bindData(chatMessageData)

        if (chatMessageData is TileChatMessageData) {
            if (chatMessageData.imageUri != null) {
                imageView.visibility = View.VISIBLE
                // The scale type and accessibility text are set only when present. Otherwise
                // values from an earlier bind stay on the reused view.
                chatMessageData.imageScaleType?.let {
                    imageView.scaleType = it
                }
                chatMessageData.imageAccessibilityText?.let { imageAccessibilityText ->
                    imageView.contentDescription = imageAccessibilityText
                }
                // The image is loaded from the Uri's string form.
                ImageUtil.PopulateImageView.create(imageView, chatMessageData.imageUri.toString()).load()
            } else {
                // A tile without an imageUri hides the image completely, taking no space.
                imageView.visibility = View.GONE
            }
            actionButton.text = chatMessageData.buttonText
            // chatMessage is read at click time, so the reported message is whatever bindMessage
            // stored last, and nothing is reported if it never ran.
            actionButton.setOnClickListener {
                chatMessage?.let { currentChatMessage ->
                    actionListener?.onAction(currentChatMessage, chatMessageData.buttonAction)
                }
            }

            titleText.text = chatMessageData.title

            // A null, empty or whitespace-only description hides the view. For example, "  " hides
            // it, while "Details" shows it.
            if (chatMessageData.description.isNullOrBlank()) {
                descriptionText.visibility = View.GONE
            } else {
                descriptionText.text = chatMessageData.description
                descriptionText.visibility = View.VISIBLE
            }
        }
    }
}
