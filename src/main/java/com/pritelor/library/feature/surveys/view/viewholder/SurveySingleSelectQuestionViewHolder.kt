/*
 * Renders a single-select survey question as a radio group built from the item's options and turns
 * the user's picks into updated answers. bind stores the answer, rebuilds the buttons, restores
 * the saved choice and returns a stream. Each later check change is traced back to its option
 * through the button's tag and copied into the stored answer. setAnswer swaps that stored answer
 * without rebuilding the buttons, so later picks copy from the newer value.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SingleSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.selbero.azimov.view.AzimovRadioButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SurveySingleSelectQuestionViewHolder(itemView: View)
    : SurveyQuestionViewHolder<SurveySingleSelectQuestionViewModel>(itemView) {

    /**
     * Read while building the buttons and again on every emitted change, so bind or setAnswer must
     * set it before any event arrives.
     */
    private lateinit var answer: SingleSelectQuestionAnswerViewModel

    private val title = itemView.findViewById(R.id.tv_survey_text_question_title) as TextView
    private val optionsGroup = itemView.findViewById(R.id.rg_survey_question_options) as RadioGroup
    private val optionPadding = itemView.context.resources.getDimension(R.dimen.survey_question_option_padding).toInt()

    override fun setAnswer(item: SurveySingleSelectQuestionViewModel) {
        this.answer = item.answer
    }

    override fun bind(item: SurveySingleSelectQuestionViewModel): Observable<AnswerViewModel<*>> {
        answer = item.answer

        title.setText(item.title)

        // A recycled holder still holds the previous item's buttons, so they are removed before
        // the new set is added.
        optionsGroup.removeAllViews()
        var checked: RadioButton? = null
        for (option in item.options) {
            val radio = AzimovRadioButton(optionsGroup.context)
            radio.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            radio.gravity = Gravity.START or Gravity.CENTER_VERTICAL

            radio.setPadding(0, optionPadding, 0, optionPadding)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                radio.setTextAppearance(R.style.Survey_Item_Question_Text)
            } else {
                radio.setTextAppearance(radio.context, R.style.Survey_Item_Question_Text)
            }

            radio.text = option.text
            // The tag is the only link from a checked button back to its option, and the stream
            // below depends on it.
            radio.tag = option

            // If the saved value is 3 and the options have ids 1, 2 and 3, the third button is
            // remembered and checked after the loop. If nothing matches, nothing is checked.
            if (option.id == answer.value) {
                checked = radio
            }
            optionsGroup.addView(radio)
        }

        // Clearing first drops any leftover check state. These programmatic changes happen before
        // anyone subscribes, and skipInitialValue drops the current id, so neither one is reported
        // as an answer.
        optionsGroup.clearCheck()
        checked?.isChecked = true

        return RxRadioGroup.checkedChanges(optionsGroup)
                .skipInitialValue()
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // When the group is cleared the id is -1, which finds no view. The null tag
                    // then gives an empty stream instead of an answer.
                    val tag = optionsGroup.findViewById<View>(it)?.tag
                    if (tag is SurveyItemOptionViewModel) {
                        val newItem = answer.copy(value = tag.id)
                        Observable.just<AnswerViewModel<*>>(newItem)
                    } else {
                        Observable.empty<AnswerViewModel<*>>()
                    }
                }
    }
}
