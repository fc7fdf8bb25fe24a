package com.pritelor.library.feature.surveys.data.survey

import io.reactivex.Flowable

/**
 * Source of survey results, delivered as RxJava Flowable streams.
 */
interface SurveyDataSource {

    fun fetchResults(links: List<Link>, surveys: List<Survey>): Flowable<SurveyResult>

    fun fetchResult(surveyLink: SurveyLink): Flowable<SurveyResult>

}
