/*
 * Partial results of the survey screen are folded into a full SurveyViewState: each subclass's
 * reduce takes the previous state and returns the next one. Loading, Login, Error, Empty and Data
 * ignore the previous state and build a fresh one with only their own field set, so earlier items,
 * flags or errors are dropped. Answer and Submit instead copy the previous item list, replace
 * matching entries at the same positions, and return a state holding only that list.
 */
package com.pritelor.library.feature.surveys.view.state

import com.pritelor.library.feature.surveys.view.SurveyItemViewModelTransformer
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel

sealed class PartialSurveyViewState {

    /**
     * The caller passes the current state and keeps the returned one as the next state; no
     * subclass changes previousState or its list.
     */
    abstract fun reduce(previousState: SurveyViewState) : SurveyViewState

    class Loading : PartialSurveyViewState() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(loading = true)
        }
    }

    class Login : PartialSurveyViewState() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(login = true)
        }
    }

    class Error(private val reason: Throwable) : PartialSurveyViewState() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(error = reason)
        }
    }

    class Empty : PartialSurveyViewState() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(data = emptyList())
        }
    }

    class Data(private val items: List<SurveyItemViewModel>) : PartialSurveyViewState() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            return SurveyViewState(data = items)
        }
    }

    class Answer(
            private val answer: AnswerViewModel<*>,
            private val transformer: SurveyItemViewModelTransformer) : PartialSurveyViewState() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {

            val previousItems = previousState.data

            // Edits go into a new list, so the previous state's list stays as it was; indices line
            // up one-to-one with previousItems.
            val nextItems = previousItems.toMutableList()

            // update the previous elements with the answer.
            previousItems.forEachIndexed { index, model ->
                transformer.updateItemAnswer(model, answer)?.also { newViewModel ->
                    nextItems[index] = newViewModel
                }
            }

            // Only data is carried over, so loading, login and error fall back to their defaults.
            return SurveyViewState(data = nextItems)
        }
    }

    class Submit(private val submit: SurveySubmitViewModel): PartialSurveyViewState() {
        override fun reduce(previousState: SurveyViewState): SurveyViewState {
            val previousItems = previousState.data

            val nextItems = previousItems.toMutableList()

            // An item is replaced only when it is a SurveySubmitViewModel whose surveyId and
            // linkedObjects both equal the new one's; all such matches are replaced and other
            // items are left alone.
            previousItems.forEachIndexed { index, model ->
                if(model is SurveySubmitViewModel &&  model.surveyId == submit.surveyId &&
                        model.linkedObjects == submit.linkedObjects) {
                    nextItems[index] = submit
                }
            }

            return SurveyViewState(data = nextItems)
        }
    }

}
