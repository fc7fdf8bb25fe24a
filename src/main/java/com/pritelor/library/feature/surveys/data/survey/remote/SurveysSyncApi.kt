package com.pritelor.library.feature.surveys.data.survey.remote

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Survey sync endpoint, relative to the surveys base URL. A null version asks for every survey.
 */
interface SurveysSyncApi {
    @GET("v1/surveys/sync")
    fun syncSurveysV1(@Query("data_version") dataVersion: String?): Flowable<SurveysSyncResponse>
}
