/*
 * Coordinates answers between a local AnswerDataSource, a remote source and the stored answer
 * version. Reads and single saves go straight to the local source. Fetching and syncing first read
 * the saved answer version and pass it to the remote call, or null when none is saved. They then
 * write each returned survey answer locally, combine the writes into one result and, on success,
 * store the version the server returned. Syncing afterwards re-reads the submitted answers from
 * local storage and emits them as its result.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.SurveyVersionPersistence
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerRemoteDataSource
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerRemoteSurveyResult

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer

class DefaultAnswerRepository(
    private val localDataSource: AnswerDataSource,
    private val remoteDataSource: AnswerRemoteDataSource,
    private val versionPersistence: SurveyVersionPersistence
) : AnswerRepository {

    override fun getAnswers(
        surveyId: String, linkedObjects: List<LinkedObject>
    ): Flowable<AnswerResult> {
        return localDataSource.getAnswers(surveyId, linkedObjects)
    }

    /**
     * A missing stored version is passed as null, so the remote call receives no version rather
     * than an empty string.
     */
    override fun fetchAnswers(): Flowable<AnswerResult> {
        return versionPersistence
                .getAnswerVersion()
                .toFlowable()
                .flatMap { version ->
                    remoteDataSource
                            .fetchSurveys(version.orElse(null))
                            .compose(mapRemoteSurveyResults())
                }
    }

    override fun saveAnswer(
        surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<out Any>
    ): Flowable<SaveAnswerResult> {
        return localDataSource.saveAnswer(surveyId, linkedObjects, answer)
    }

    override fun saveSurveyAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult> {
        return versionPersistence
                .getAnswerVersion()
                .toFlowable()
                .flatMap { version ->
                    remoteDataSource
                            .syncAnswers(surveyAnswers, version.orElse(null))
                            .compose(saveRemoteSurveyResults(surveyAnswers))
                }
    }

    /**
     * Writes every remote survey answer locally through flatMap, so the combined list need not
     * follow the server's order. On combined success it emits that Success and then saves the
     * server's version; if saving the version fails, an extra Error follows the Success.
     */
    private fun fromRemoteSuccess(success: AnswerRemoteSurveyResult.Success): Flowable<AnswerResult> {
        return Flowable.fromIterable(success.surveys)
                .flatMap { surveyAnswer ->
                    localDataSource.saveSurveyAnswer(surveyAnswer)
                }
                .compose(combineSurveyAnswerSuccess())
                .flatMap { result ->
                    if (result is AnswerResult.Success) {
                        // A null server version is stored as an empty string, which
                        // DefaultSurveyVersionPersistence later reads back as absent.
                        versionPersistence.saveAnswerVersion(success.version ?: "")
                                .toFlowable<AnswerResult>()
                                .startWith(result)
                                .onErrorReturnItem(AnswerResult.Error(Throwable("Unable to save version")))
                    } else {
                        // A combined Error is passed on unchanged and no version is saved, so the
                        // next fetch sends the previously stored version again.
                        Flowable.just(result)
                    }
                }
    }

    private fun fromRemoteError(error: AnswerRemoteSurveyResult.Error): Flowable<AnswerResult> {
        return Flowable.just(
                AnswerResult.Error(error.reason)
        )
    }

    private fun mapRemoteSurveyResults()
            : FlowableTransformer<AnswerRemoteSurveyResult, AnswerResult> {
        return FlowableTransformer { upstream ->
            upstream.flatMap { remoteResult ->
                when (remoteResult) {
                    is AnswerRemoteSurveyResult.Success -> fromRemoteSuccess(remoteResult)
                    is AnswerRemoteSurveyResult.Error -> fromRemoteError(remoteResult)
                }
            }
        }
    }

    private fun saveRemoteSurveyResults(surveyAnswers: List<SurveyAnswer>)
            : FlowableTransformer<AnswerRemoteSurveyResult, AnswerResult> {
        // Each emission of fromRemoteSuccess, whether Success or Error, triggers a fresh re-read
        // of the submitted answers, combined into one result; an Error is emitted ahead of its own
        // re-read.
        return FlowableTransformer { upstream ->
            upstream.flatMap { remoteResult ->
                when (remoteResult) {
                    is AnswerRemoteSurveyResult.Success ->
                        fromRemoteSuccess(remoteResult)
                            .flatMap { error ->
                                val localDataSourceSync = Flowable.fromIterable(surveyAnswers)
                                    .flatMap { surveyAnswer ->
                                        localDataSource.getAnswers(
                                            surveyAnswer.surveyId, surveyAnswer.linkedObjects
                                        )
                                    }
                                    .compose(combineSurveyAnswerSuccess())
                                if (error is AnswerResult.Error) {
                                    localDataSourceSync.startWith(error)
                                } else {
                                    localDataSourceSync
                                }
                            }
                    is AnswerRemoteSurveyResult.Error -> fromRemoteError(remoteResult)
                }
            }
        }
    }

    /**
     * Builds a new transformer around the single shared accumulator instance.
     */
    private fun combineSurveyAnswerSuccess(): FlowableTransformer<AnswerResult, AnswerResult> {
        val accumulator = CombineSurveyAnswerSuccessAccumulator.instance
        return CombineSurveyAnswerSuccess(accumulator)
    }
}
