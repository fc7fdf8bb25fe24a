/*
 * Remote access for answers: syncAnswers sends local answers along with the known data version,
 * while fetchSurveys sends none. Both emit AnswerRemoteSurveyResult.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import io.reactivex.Flowable

interface AnswerRemoteDataSource {

    fun syncAnswers(
        answers: List<SurveyAnswer>,
        dataVersion: String?
    ): Flowable<AnswerRemoteSurveyResult>

    fun fetchSurveys(dataVersion: String?): Flowable<AnswerRemoteSurveyResult>
}
