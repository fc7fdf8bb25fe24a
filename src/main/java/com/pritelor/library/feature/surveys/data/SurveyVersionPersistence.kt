package com.pritelor.library.feature.surveys.data

import com.annimon.stream.Optional

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Survey and answer versions are kept separately, so saving one leaves the other as it was. An
 * absent version comes back as an empty Optional.
 */
interface SurveyVersionPersistence {

    /**
     * Save the latest version of the surveys
     * @param version the latest version
     */
    fun saveSurveyVersion(version: String): Completable

    /**
     * Get the latest version of the surveys
     * @return the version if is present
     */
    fun getSurveyVersion(): Single<Optional<String>>

    /**
     * Save the latest version of the answers
     * @param version the latest version
     */
    fun saveAnswerVersion(version: String): Completable

    /**
     * Get the latest version of the answers
     * @return the version if is present
     */
    fun getAnswerVersion(): Single<Optional<String>>
}
