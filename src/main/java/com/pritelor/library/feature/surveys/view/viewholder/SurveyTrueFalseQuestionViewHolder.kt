/*
 * Renders a true/false survey question as a radio group built from the item's options and emits an
 * updated answer whenever the user checks a different option. bind rebuilds the buttons, re-checks
 * the one whose option id equals the stored answer value, and returns the change stream. setAnswer
 * replaces only the stored answer, and later emissions copy from it.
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
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TrueFalseQuestionAnswerViewModel
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.selbero.azimov.view.AzimovRadioButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SurveyTrueFalseQuestionViewHolder(itemView: View)
    : SurveyQuestionViewHolder<SurveyTrueFalseQuestionViewModel>(itemView) {

    /**
     * Used both to pick the initially checked button and as the base of every emitted copy, so
     * bind or setAnswer must set it first.
     */
    private lateinit var answer: TrueFalseQuestionAnswerViewModel

    private val title = itemView.findViewById(R.id.tv_survey_text_question_title) as TextView
    private val optionsGroup = itemView.findViewById(R.id.rg_survey_question_options) as RadioGroup
    private val optionPadding = itemView.context.resources.getDimension(R.dimen.survey_question_option_padding).toInt()

    override fun setAnswer(item: SurveyTrueFalseQuestionViewModel) {
        this.answer = item.answer
    }

    override fun bind(item: SurveyTrueFalseQuestionViewModel): Observable<AnswerViewModel<*>> {
        answer = item.answer

        title.setText(item.title)

        // Without this, rebinding a recycled holder would append a second set of options to the
        // old ones.
        optionsGroup.removeAllViews()
        var checked: RadioButton? = null
        for (option in item.options) {
            val radio = AzimovRadioButton(optionsGroup.context)
            radio.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            radio.gravity = Gravity.START or Gravity.CENTER_VERTICAL

            radio.setPadding(0, optionPadding, 0, optionPadding)

            // The single-argument setTextAppearance exists only from API 23, so older devices use
            // the form that takes a context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                radio.setTextAppearance(R.style.Survey_Item_Question_Text)
            } else {
                radio.setTextAppearance(radio.context, R.style.Survey_Item_Question_Text)
            }

            radio.text = option.text
            radio.tag = option

            // For example, a stored value equal to the second option's id leaves that button
            // remembered and checked once all the buttons are added.
            if (option.id == answer.value) {
                checked = radio
            }
            optionsGroup.addView(radio)
        }

        // The check is applied before the stream is created, and skipInitialValue discards the
        // current state, so restoring the answer never emits.
        optionsGroup.clearCheck()
        checked?.isChecked = true

        return RxRadioGroup.checkedChanges(optionsGroup)
                .skipInitialValue()
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // A cleared group reports -1, which matches no child. The tag is null, and
                    // nothing is emitted for that change.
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
