/*
 * Holds the label text of one quick-reply or suggestion button.
 */
package com.pritelor.library.feature.bot.domain.additionalcontent

data class AdditionalContentButton(val text: String)
