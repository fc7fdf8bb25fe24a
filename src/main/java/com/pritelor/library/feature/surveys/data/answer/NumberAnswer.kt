package com.pritelor.library.feature.surveys.data.answer

/**
 * Data type for answering a question with a number
 */
internal data class NumberAnswer(override val surveyItemId: String,
                                 override val answerId: String?,
                                 override val value: Int) : Answer<Int>
