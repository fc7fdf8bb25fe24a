/*
 * Suggestion variant carrying an ordered list of text buttons.
 */
package com.pritelor.library.feature.bot.domain.additionalcontent

data class SuggestionButtonsContent(val buttons: List<AdditionalContentButton>) : AdditionalContent
