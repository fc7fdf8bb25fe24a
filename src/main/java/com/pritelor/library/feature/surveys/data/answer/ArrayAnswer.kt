package com.pritelor.library.feature.surveys.data.answer

/**
 * Data type for answering a question with a list of items
 */
internal data class ArrayAnswer(override val surveyItemId: String,
                                override val answerId: String?,
                                override val value: List<String>) : Answer<List<String>>
