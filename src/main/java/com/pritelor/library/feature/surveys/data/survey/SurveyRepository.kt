/*
 * Streams surveys as SurveyResult values, either all of them or those for one SurveyLink.
 */
package com.pritelor.library.feature.surveys.data.survey

import io.reactivex.Flowable

interface SurveyRepository {
    fun loadAllSurveys(): Flowable<SurveyResult>

    fun loadSurveysForLink(link: SurveyLink): Flowable<SurveyResult>
}
