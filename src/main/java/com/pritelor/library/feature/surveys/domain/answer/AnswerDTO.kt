/*
 * Common answer shape: survey, item, linked objects, optional answer id and typed value.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

interface AnswerDTO<T> {
    val surveyId: String
    val linkedObjects: List<LinkedObjectDTO>
    val surveyItemId: String
    val answerId: String?
    val value: T?
}
