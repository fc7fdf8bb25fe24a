package com.pritelor.library.feature.surveys.data.answer.remote

import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Survey answer endpoints, relative to the surveys base URL: read the user's answers since a
 * version, and post answers.
 */
internal interface SurveysAnswersApi {
    @GET("v1/surveys/answers")
    fun getSurveyAnswersV1(@Query("data_version") dataVersion: String?): Flowable<AnswersSyncResponse>

    @POST("v1/surveys/answers")
    fun postSurveyAnswersV1(@Body request: AnswersSyncRequest): Flowable<AnswersSyncResponse>
}
