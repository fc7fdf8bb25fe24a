/*
 * Contract to save surveys with their links and read them by link, returning Flowable results.
 */
package com.pritelor.library.feature.surveys.data.survey

import io.reactivex.Flowable

interface SurveyDataSource {

    fun saveSurveys(links: List<Link>, surveys: List<Survey>): Flowable<SurveyResult>

    fun getSurveys(surveyLink: SurveyLink): Flowable<SurveyResult>

}
