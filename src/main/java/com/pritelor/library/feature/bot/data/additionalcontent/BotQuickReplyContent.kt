/*
 * Button content tagged "quick_reply"; JSON handling comes from the button base class.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

class BotQuickReplyContent(
    buttons: List<BotButton> = emptyList()
) : BotButtonAdditionalContent(TYPE, buttons) {

    companion object {
        private const val TYPE = "quick_reply"
    }
}
