package com.pritelor.library.feature.surveys

import com.pritelor.screen.ScreenComponent

/**
 * A survey screen component that also supplies the survey screen config.
 */
interface SurveysComponent : ScreenComponent {

    /**
     * @return the config for the survey screens.
     */
    fun createScreenConfig(): SurveyScreenConfig
}
