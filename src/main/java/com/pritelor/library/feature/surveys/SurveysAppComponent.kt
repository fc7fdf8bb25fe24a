package com.pritelor.library.feature.surveys

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.surveys.domain.UpdateRepositoryUseCase
import com.pritelor.library.feature.surveys.domain.answer.SaveAnswerUseCase
import com.pritelor.library.feature.surveys.domain.related.RelatedSurveysUseCase
import com.pritelor.library.feature.surveys.domain.submit.SubmitSurveyUseCase

interface SurveysAppComponent : AppComponent {
    /**
     * @return a [SubmitSurveyUseCase] for performing submission of answers.
     */
    fun submitSurveyUseCase(): SubmitSurveyUseCase

    /**
     * @return a [SaveAnswerUseCase] for performing saving of answers.
     */
    fun saveAnswerUseCase(): SaveAnswerUseCase

    /**
     * @return a [RelatedSurveysUseCase] for fetching related surveys.
     */
    fun relatedSurveysUseCase(): RelatedSurveysUseCase
    fun updateRepositoryUseCase(): UpdateRepositoryUseCase
}
