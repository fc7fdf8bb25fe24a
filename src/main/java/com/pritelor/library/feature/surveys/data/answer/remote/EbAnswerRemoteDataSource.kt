/*
 * Fetches and uploads survey answers over HTTP through a Retrofit service built from the given
 * client and base URL, and turns each response into an AnswerRemoteSurveyResult. Both fetchSurveys
 * and syncAnswers pass the response through toAnswerResults. That method yields a Success carrying
 * the data version and mapped answers, or an Error when the response has no data. Any error in
 * either stream becomes an Error item through onErrorReturn, so callers receive a result item
 * rather than an error signal.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class EbAnswerRemoteDataSource(
    okHttpClient: OkHttpClient,
    baseUrl: String
) : AnswerRemoteDataSource {

    /**
     * Gson uses AnswerJsonTypeAdapter for Answer values, and Retrofit's converter uses this Gson
     * for bodies, so answers are serialized and parsed through that adapter.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Answer::class.java, AnswerJsonTypeAdapter())
        .create()

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    override fun fetchSurveys(dataVersion: String?): Flowable<AnswerRemoteSurveyResult> {
        // An empty version is treated like a missing one, so "" is passed on as null.
        val dataVersionOrNull = if (dataVersion.isNullOrEmpty()) null else dataVersion
        return retrofit.create(SurveysAnswersApi::class.java).getSurveyAnswersV1(dataVersionOrNull)
            .flatMap { toAnswerResults(it) }
            .onErrorReturn { handleError(it) }
    }

    private fun toAnswerResults(response: AnswersSyncResponse): Flowable<AnswerRemoteSurveyResult> {
        val data = response.data
        if (data == null) {
            return errorResult("No data in survey answer sync response")
        }
        val dataVersion = data.dataVersion
        val surveyAnswers = data.surveys

        // Mapping runs inside Single.create, so an exception thrown by toSurveyAnswer is delivered
        // as onError, and onErrorReturn then turns it into an Error item.
        return Single.create<AnswerRemoteSurveyResult> { emitter ->
            val mappedSurveyAnswers = surveyAnswers.map { it.toSurveyAnswer() }
            emitter.onSuccess(AnswerRemoteSurveyResult.Success(dataVersion, mappedSurveyAnswers))
        }.toFlowable()
    }

    private fun errorResult(reason: String): Flowable<AnswerRemoteSurveyResult> {
        val jobError = IllegalArgumentException(reason)
        return Flowable.just(AnswerRemoteSurveyResult.Error(jobError))
    }

    private fun handleError(e: Throwable): AnswerRemoteSurveyResult {
        return AnswerRemoteSurveyResult.Error(e)
    }

    override fun syncAnswers(
        surveyAnswers: List<SurveyAnswer>,
        dataVersion: String?
    ): Flowable<AnswerRemoteSurveyResult> {
        val surveys = surveyAnswers.map { it.toAnswerRequestSurvey() }
        val request = AnswersSyncRequest(dataVersion, surveys)
        return retrofit.create(SurveysAnswersApi::class.java)
            .postSurveyAnswersV1(request)
            .flatMap { toAnswerResults(it) }
            .onErrorReturn { handleError(it) }
    }
}
