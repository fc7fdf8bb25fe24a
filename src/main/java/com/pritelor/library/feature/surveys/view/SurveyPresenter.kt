/*
 * Base presenter for the survey screen, bound to SurveyView through MvpPresenter.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.core.presenter.MvpPresenter

abstract class SurveyPresenter : MvpPresenter<SurveyView>()
