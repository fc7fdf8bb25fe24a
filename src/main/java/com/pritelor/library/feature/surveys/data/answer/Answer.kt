package com.pritelor.library.feature.surveys.data.answer

/**
 * Data type for answering a question.
 * Implement this interface to create more answer types
 */
interface Answer<T> {
    val surveyItemId: String
    /**
     * May be null. Only surveyItemId is required of every answer.
     */
    val answerId: String?

    val value: T
}
