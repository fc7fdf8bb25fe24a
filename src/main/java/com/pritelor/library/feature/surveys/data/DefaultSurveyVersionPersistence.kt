/*
 * Stores the survey and answer version strings in the sync preferences from PreferenceHelper, and
 * wraps each read and write in a deferred Rx type so storage is touched only on subscription. The
 * two versions live under separate keys, and an empty stored string is reported the same as an
 * absent one.
 */
package com.pritelor.library.feature.surveys.data

import com.annimon.stream.Optional
import com.pritelor.core.model.PreferenceHelper

import io.reactivex.Completable
import io.reactivex.Single

internal class DefaultSurveyVersionPersistence(
    private val preferenceHelper: PreferenceHelper
) : SurveyVersionPersistence {
    override fun saveAnswerVersion(version: String): Completable {
        return Completable.create { emitter ->
            preferenceHelper.getSyncPreference().putString(answerVersionKey, version)
            emitter.onComplete()
        }
    }

    override fun saveSurveyVersion(version: String): Completable {
        return Completable.create { emitter ->
            preferenceHelper.getSyncPreference().putString(surveyVersionKey, version)
            emitter.onComplete()
        }
    }

    override fun getAnswerVersion(): Single<Optional<String>> {
        return Single.create { emitter ->
            val version: String? = preferenceHelper.getSyncPreference().getString(answerVersionKey, "").takeIf { it.isNotEmpty() }
            emitter.onSuccess(Optional.ofNullable(version))
        }
    }

    override fun getSurveyVersion(): Single<Optional<String>> {
        return Single.create { emitter ->
            val version: String? = preferenceHelper.getSyncPreference().getString(surveyVersionKey, "").takeIf { it.isNotEmpty() }
            emitter.onSuccess(Optional.ofNullable(version))
        }
    }


    companion object {
        private const val answerVersionKey = "com.pritelor.library.feature.surveys.data.answer.version"
        private const val surveyVersionKey = "com.pritelor.library.feature.surveys.data.survey.version"
    }
}
