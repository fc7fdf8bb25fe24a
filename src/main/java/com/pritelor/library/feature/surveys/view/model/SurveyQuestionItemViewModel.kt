/*
 * A survey item that is a question with an id; its answer type T yields values of type R.
 */
package com.pritelor.library.feature.surveys.view.model

interface SurveyQuestionItemViewModel<R, T : AnswerViewModel<out R>> : SurveyItemViewModel {
    val id: String
}
