/*
 * Shows a free-text survey question and turns edits in its input into updated text answers. bind
 * fills in the title and the saved text, then returns a stream of edits. Each edit is copied into
 * the stored answer, which setAnswer can replace without touching the input.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TextQuestionAnswerViewModel
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SurveyTextQuestionViewHolder(itemView: View)
    : SurveyQuestionViewHolder<SurveyTextQuestionViewModel>(itemView) {

    private lateinit var answer: TextQuestionAnswerViewModel

    private val title = itemView.findViewById(R.id.tv_survey_text_question_title) as TextView
    private val questionInput = itemView.findViewById(R.id.et_survey_question_item) as EditText

    override fun setAnswer(item: SurveyTextQuestionViewModel) {
        this.answer = item.answer
    }

    override fun bind(item: SurveyTextQuestionViewModel): Observable<AnswerViewModel<*>> {
        answer = item.answer

        title.setText(item.title)
        // Setting the text happens before subscription, and skipInitialValue drops the value
        // emitted on subscribe, so restoring saved text is never reported as an edit.
        questionInput.setText(item.answer.value)
        questionInput.isSelected = false

        return questionInput.textChanges()
                .skipInitialValue()
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(400L, TimeUnit.MILLISECONDS)
                .map {
                    val text = it.toString()
                    val newItem = answer.copy(value = text)
                    newItem
                }
    }
}
