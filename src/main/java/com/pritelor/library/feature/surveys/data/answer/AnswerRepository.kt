package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

import io.reactivex.Flowable

/**
 * Repository for fetching the answers to surveys
 */
interface AnswerRepository {
    /**
     * Gets the list of answers for a given linked object. e.g. a session
     * @param surveyId the ID of the survey
     * @param linkedObjects the list of objects that are linked to answers (e.g. a session)
     * @return a flowable stream of the [AnswerResult]
     */
    fun getAnswers(
        surveyId: String, linkedObjects: List<LinkedObject>
    ): Flowable<AnswerResult>

    /**
     * Saves an answer to questions in a survey
     * @param surveyId the id of the survey
     * @param linkedObjects the list of objects linked objects that should accompany the answer (e.g. a session)
     * @param answer answer object with the details for the answer
     * @return a flowable stream of the [SaveAnswerResult]
     */
    fun saveAnswer(
        surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<out Any>
    ): Flowable<SaveAnswerResult>

    /**
     * Pulls all the answers from the remote location, caches them locally and returns the answers
     * on the device
     * @return a flowable stream of the [AnswerResult]
     */
    fun fetchAnswers(): Flowable<AnswerResult>

    /**
     * Saves all the answers and posts them to the remote location if possible.
     *
     * @param surveyAnswers list of [SurveyAnswer] to save and publish to the server
     * @return a flowable stream of the [AnswerResult]
     */
    fun saveSurveyAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult>
}
