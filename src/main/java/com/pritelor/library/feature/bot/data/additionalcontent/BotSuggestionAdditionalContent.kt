/*
 * Button content tagged "suggestion_buttons"; serialization and equality come entirely from the
 * button base class.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

class BotSuggestionAdditionalContent(
    buttons: List<BotButton> = emptyList()
) : BotButtonAdditionalContent(TYPE, buttons) {

    companion object {
        private const val TYPE = "suggestion_buttons"
    }
}
