/*
 * Serves surveys for a link from the local source. A full load reads the stored version, syncs
 * with the remote source using it, and saves the returned links and surveys locally. A remote
 * Error is passed on as a SurveyResult.Error. A Success is stored, and the new version is saved
 * only after the local save reports success, so a failed save keeps the old version for the next
 * sync.
 */
package com.pritelor.library.feature.surveys.data.survey

import com.pritelor.library.feature.surveys.data.SurveyVersionPersistence
import com.pritelor.library.feature.surveys.data.survey.remote.RemoteDataSource
import com.pritelor.library.feature.surveys.data.survey.remote.RemoteSurveyResult
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer

internal class DefaultSurveyRepository(
    private val localDataSource: SurveyDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val versionPersistence: SurveyVersionPersistence
) : SurveyRepository {

    override fun loadSurveysForLink(surveyLink: SurveyLink): Flowable<SurveyResult> {
        return localDataSource.getSurveys(surveyLink)
    }

    override fun loadAllSurveys(): Flowable<SurveyResult> {
        // A missing stored version is passed to syncSurveys as null.
        return versionPersistence.getSurveyVersion()
            .toFlowable()
            .flatMap { remoteDataSource.syncSurveys(it.orElse(null)) }
            .compose(handleRemote())
    }

    private fun handleRemote(): FlowableTransformer<RemoteSurveyResult, SurveyResult> {
        return FlowableTransformer<RemoteSurveyResult, SurveyResult> { upstream ->
            // Shared by the error and success streams; connects once both have subscribed
            val shared = upstream.publish().autoConnect(2)
            Flowable.merge(
                shared.filter { it is RemoteSurveyResult.Error }
                    .ofType(RemoteSurveyResult.Error::class.java)
                    .flatMap { handleError(it) },
                shared.filter { it is RemoteSurveyResult.Success }
                    .ofType(RemoteSurveyResult.Success::class.java)
                    .flatMap { handleSuccess(it) }
            )
        }
    }

    private fun handleError(e: RemoteSurveyResult.Error): Flowable<SurveyResult> {
        return Flowable.just(SurveyResult.Error(e.reason))
    }

    private fun handleSuccess(success: RemoteSurveyResult.Success): Flowable<SurveyResult> {
        return localDataSource.saveSurveys(success.links, success.surveys)
            .flatMap {
                when (it) {
                    is SurveyResult.Success -> {
                        // A null version is stored as an empty string. The save Success is emitted
                        // first through startWith, then the version is written. If that write
                        // fails, an Error item follows the Success already emitted.
                        versionPersistence.saveSurveyVersion(success.version ?: "")
                            .toFlowable<SurveyResult>()
                            .startWith(it)
                            .onErrorReturnItem(SurveyResult.Error(Throwable("Unable to save version")))
                    }
                    is SurveyResult.Error -> {
                        Flowable.just(it)
                    }
                }
            }
    }
}
