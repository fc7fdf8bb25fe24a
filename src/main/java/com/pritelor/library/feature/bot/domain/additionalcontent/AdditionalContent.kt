/*
 * Common marker type for the quick-reply, suggestion-button and tile content classes.
 */
package com.pritelor.library.feature.bot.domain.additionalcontent

interface AdditionalContent
