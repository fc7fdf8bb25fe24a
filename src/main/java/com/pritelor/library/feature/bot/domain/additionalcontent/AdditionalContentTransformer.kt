package com.pritelor.library.feature.bot.domain.additionalcontent

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotButton
import com.pritelor.library.feature.bot.data.additionalcontent.BotQuickReplyContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotSuggestionAdditionalContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotTileAdditionalContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotTileButton
import com.pritelor.library.feature.bot.data.additionalcontent.BotTileImageContent

open class AdditionalContentTransformer {

    /**
     * Any subtype other than quick reply, suggestion or tile yields null, so callers must handle
     * items that cannot be converted.
     */
    open fun toDomain(content: BotAdditionalContent): AdditionalContent? {
        return when (content) {
            is BotQuickReplyContent -> QuickReplyContent(content.buttons.map { toDomainButton(it) })
            is BotSuggestionAdditionalContent -> SuggestionButtonsContent(content.buttons.map { toDomainButton(it) })
            is BotTileAdditionalContent -> TileAdditionalContent(
                title = content.title,
                button = toDomainTileButton(content.button),
                description = content.description,
                image = content.image?.let { toDomainTileImage(it) }
            )
            else -> null
        }
    }

    /**
     * Null input gives null, and so does a result with nothing convertible: a list holding only an
     * unknown subtype maps to empty, then takeIf turns that into null.
     */
    open fun toDomainList(list: List<BotAdditionalContent>?): List<AdditionalContent>? =
        list?.mapNotNull { toDomain(it) }?.takeIf { it.isNotEmpty() }

    open fun toBot(content: AdditionalContent): BotAdditionalContent? {
        return when (content) {
            is QuickReplyContent -> BotQuickReplyContent(content.buttons.map { toBotButton(it) })
            is SuggestionButtonsContent -> BotSuggestionAdditionalContent(content.buttons.map { toBotButton(it) })
            is TileAdditionalContent -> BotTileAdditionalContent().apply {
                title = content.title
                button = toBotTileButton(content.button)
                description = content.description
                image = content.image?.let { toBotTileImage(it) }
            }
            else -> null
        }
    }

    open fun toBotList(list: List<AdditionalContent>?): List<BotAdditionalContent>? =
        list?.mapNotNull { toBot(it) }?.takeIf { it.isNotEmpty() }

    private fun toDomainButton(button: BotButton) = AdditionalContentButton(button.text)

    private fun toBotButton(button: AdditionalContentButton) = BotButton(button.text)

    private fun toDomainTileButton(button: BotTileButton) = TileButton(button.title, button.uri)

    private fun toBotTileButton(button: TileButton) = BotTileButton(button.title, button.uri)

    /**
     * Scale types are matched by constant name through valueOf, which throws
     * IllegalArgumentException when the target enum has no constant of that name.
     */
    private fun toDomainTileImage(content: BotTileImageContent) =
        TileImageContent(
            content.url,
            TileImageContent.ScaleType.valueOf(content.scaleType.name),
            content.accessibilityText
        )

    private fun toBotTileImage(content: TileImageContent) =
        BotTileImageContent(
            content.url,
            BotTileImageContent.ScaleType.valueOf(content.scaleType.name),
            content.accessibilityText
        )
}
