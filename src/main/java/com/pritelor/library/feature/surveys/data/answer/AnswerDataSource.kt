/*
 * Declares the local answer storage operations that DefaultAnswerRepository reads and writes, each
 * returning its results as a Flowable stream.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

import io.reactivex.Flowable

interface AnswerDataSource {
    fun saveSurveyAnswer(surveyAnswer: SurveyAnswer): Flowable<AnswerResult>
    fun getAnswers(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult>
    fun saveAnswer(surveyId: String,
                   linkedObjects: List<LinkedObject>,
                   answer: Answer<out Any>): Flowable<SaveAnswerResult>
}
