/*
 * Snapshot of the survey screen; the defaults give a screen that is not loading, has no items and
 * no error.
 */
package com.pritelor.library.feature.surveys.view.state

import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel

data class SurveyViewState(val login: Boolean = false,
                           val loading: Boolean = false,
                           val data: List<SurveyItemViewModel> = emptyList(),
                           val error: Throwable? = null)
