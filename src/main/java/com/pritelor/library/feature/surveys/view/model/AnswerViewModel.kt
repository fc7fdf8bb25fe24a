/*
 * Fields every answer shares: survey id, item id, linked objects and a nullable answer id.
 */
package com.pritelor.library.feature.surveys.view.model

interface AnswerViewModel<T> {
    val surveyId: String
    val surveyItemId: String
    val linkedObjects: List<LinkedObjectViewModel>
    val answerId: String?
}
