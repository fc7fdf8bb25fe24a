/*
 * Holds a tile's content: an optional image with its scale type and description, a required title,
 * an optional description, and the button's text and action Uri.
 */
package com.pritelor.library.feature.bot.view.chat

import android.net.Uri
import android.widget.ImageView

internal class TileChatMessageData(
    text: String?,
    state: Int,
    val imageUri: Uri?,
    val imageScaleType: ImageView.ScaleType?,
    val imageAccessibilityText: String?,
    val title: String,
    val description: String?,
    val buttonText: String,
    val buttonAction: Uri
) : ChatMessageData(text, state)
