/*
 * Renders a rating question as a discrete slider with labels for its lowest and highest values,
 * and emits copies of the answer holding the slider's progress. bind sets the range and labels and
 * picks the starting value: the saved answer, else the item default, else the minimum. It returns
 * the slider's changes, debounced by 400 ms and preceded by the current progress.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.RatingQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBarObservable
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBarWithTicks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SurveyRatingQuestionViewHolder(itemView: View) : SurveyQuestionViewHolder<SurveyRatingQuestionViewModel>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.tv_survey_text_question_title)
    private val slider: DiscreteSeekBarWithTicks = itemView.findViewById(R.id.sb_survey_slider)
    private val leftLabel: TextView = itemView.findViewById(R.id.tv_left_label)
    private val rightLabel: TextView = itemView.findViewById(R.id.tv_right_label)

    private lateinit var answer: RatingQuestionAnswerViewModel

    override fun bind(item: SurveyRatingQuestionViewModel): Observable<AnswerViewModel<*>> {
        setAnswer(item)

        titleView.text = item.title
        slider.max = item.maxValue
        slider.min = item.minValue

        leftLabel.text = item.minText
        rightLabel.text = item.maxText

        (answer.value ?: item.default ?: item.minValue).also { serverValue ->

            // define the initial progress.
            when(serverValue) {
                // For a value at an end, e.g. 1 in range 1..5, progress is first moved one step
                // inward to 2 and then set back to 1; at the maximum 5 it goes to 4 and then 5;
                // values inside the range are set once.
                item.minValue -> slider.progress = serverValue + 1
                item.maxValue -> slider.progress = serverValue - 1
            }

            slider.progress = serverValue
        }


        // startWith emits the current progress at subscription without waiting for the debounce;
        // after that a move emits only once the slider has been still for 400 ms. Each value is
        // copied into whichever answer is stored when it arrives.
        return DiscreteSeekBarObservable(seekBar = slider)
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(400, TimeUnit.MILLISECONDS)
                .startWith(slider.progress)
                .map { progress ->
                    answer.copy(value = progress)
                }
    }

    override fun setAnswer(item: SurveyRatingQuestionViewModel) {
        answer = item.answer
    }
}
