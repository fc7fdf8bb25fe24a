/*
 * Contract for fetching surveys remotely, given the last known data version.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import io.reactivex.Flowable

interface RemoteDataSource {

    fun syncSurveys(dataVersion: String?): Flowable<RemoteSurveyResult>
}
