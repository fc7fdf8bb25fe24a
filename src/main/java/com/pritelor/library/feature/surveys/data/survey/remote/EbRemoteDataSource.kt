/*
 * Fetches surveys from the remote sync endpoint and turns them into domain results. The Retrofit
 * instance is built once per object. Each syncSurveys call creates the API proxy, converts the
 * response with the extension mappers and surveyItemTransformer, and turns any failure into
 * RemoteSurveyResult.Error, so subscribers get an Error item rather than onError.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class EbRemoteDataSource(
    private val surveyItemTransformer: SurveyItemTransformer,
    okHttpClient: OkHttpClient,
    baseUrl: String
) : RemoteDataSource {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * An empty version is sent as null, so "" and null request the same thing, while "v3" is
     * passed through unchanged.
     */
    override fun syncSurveys(dataVersion: String?): Flowable<RemoteSurveyResult> {
        return retrofit.create(SurveysSyncApi::class.java)
            .syncSurveysV1(dataVersion.takeIf { !it.isNullOrEmpty() })
            .flatMap { it.toRemoteSurveyResult() }
            .onErrorReturn { it.handleError() }
    }

    private fun SurveysSyncResponse.toRemoteSurveyResult(): Flowable<RemoteSurveyResult> {
        // A response without a data block becomes an Error item, and the stream still completes
        // normally.
        val data = data
            ?: return errorFlowable("No data in survey sync response")

        val version = data.dataVersion
        val surveysData = data.surveys

        // Mapping runs inside create, so a throw from surveyItemTransformer becomes onError
        // upstream, which onErrorReturn then turns into Error.
        return Flowable.create<RemoteSurveyResult>({ emitter ->
            val surveys = surveysData.map { it.toSurvey(version, surveyItemTransformer) }
            // Links from all surveys are flattened into one list, and each link is tagged with its
            // owning survey's id.
            val links = surveysData.flatMap { survey ->
                survey.links.map { it.toLink(survey.id) }
            }

            emitter.onNext(
                RemoteSurveyResult.Success(version, links, surveys)
            )
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    private fun Throwable.handleError(): RemoteSurveyResult {
        return RemoteSurveyResult.Error(this)
    }

    private fun errorFlowable(reason: String): Flowable<RemoteSurveyResult> {
        return Flowable.just(RemoteSurveyResult.Error(IllegalArgumentException(reason)))
    }
}
