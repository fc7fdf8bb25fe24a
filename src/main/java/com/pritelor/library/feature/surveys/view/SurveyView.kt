/*
 * The survey screen's view contract: the view exposes RxJava streams of loading flags, answer
 * edits, linked objects and submit requests, and receives a complete SurveyViewState through
 * render.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.state.SurveyViewState

import io.reactivex.Observable

interface SurveyView : IMvpView {

    fun observeLoading(): Observable<Boolean>
    /**
     * The emitted answers carry the survey, item and linked object ids that updateItemAnswer
     * matches on.
     */
    fun observeAnswers(): Observable<AnswerViewModel<*>>
    fun render(state: SurveyViewState)
    fun observeLinkedObjects(): Observable<LinkedObjectViewModel>
    fun observeSubmits(): Observable<SurveySubmitViewModel>
}
