/*
 * Holds a text answer to one survey item, with an optional answer id.
 */
package com.pritelor.library.feature.surveys.data.answer

data class StringAnswer(override val surveyItemId: String,
                         override val answerId: String?,
                         override val value: String) : Answer<String>
