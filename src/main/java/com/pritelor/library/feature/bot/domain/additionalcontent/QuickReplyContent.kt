/*
 * Quick-reply variant carrying an ordered list of text buttons.
 */
package com.pritelor.library.feature.bot.domain.additionalcontent

data class QuickReplyContent(val buttons: List<AdditionalContentButton>) : AdditionalContent
