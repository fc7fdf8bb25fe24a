/*
 * Renders a multi-select question as a column of checkboxes and turns toggles into updated
 * answers. bind stores the item's answer, rebuilds one checkbox per option, tags it with the
 * option and checks it when the answer holds its id. It then returns an observable that maps each
 * (id, checked) event to a copy of the stored answer with that id added or removed. Because the
 * mapping reads the answer field when each event arrives, a later setAnswer call changes the list
 * that the next toggle starts from.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.MultiSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.selbero.azimov.view.AzimovCheckBox
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SurveyMultiSelectQuestionViewHolder(itemView: View) : SurveyQuestionViewHolder<SurveyMultiSelectQuestionViewModel>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tv_survey_text_question_title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.rg_survey_question_options)
    private val optionPadding = itemView.context.resources.getDimension(R.dimen.survey_question_option_padding).toInt()

    /**
     * Set from the bound item by setAnswer. It is read both when building the checkboxes and
     * inside every emitted change.
     */
    private lateinit var  answer: MultiSelectQuestionAnswerViewModel

    override fun bind(item: SurveyMultiSelectQuestionViewModel): Observable<AnswerViewModel<*>> {
        setAnswer(item)

        titleView.text = item.title

        // The holder is reused across items, so checkboxes from the previous bind are removed
        // before new ones are added.
        optionsGroup.removeAllViews()

        val relay: Relay<String> = PublishRelay.create()

        val buttons = arrayListOf<CheckBox>()

        item.options.forEach {  modelItem ->

            val checkBox = AzimovCheckBox(optionsGroup.context).also {
                it.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                it.setPadding(0, optionPadding, 0, optionPadding)

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    it.setTextAppearance(R.style.Survey_Item_Question_Text)
                }
                else {
                    it.setTextAppearance(it.context, R.style.Survey_Item_Question_Text)
                }
                it.text = modelItem.text
                // The option model is stored as the tag; SurveyMultiSelectCheckedChangeObservable
                // reads the option id from it, so an untagged checkbox would never emit.
                it.tag = modelItem
                // A null answer value leaves every box unchecked; listeners are attached only on
                // subscription, so this initial state does not emit.
                it.isChecked = answer.value?.contains(modelItem.id) ?: false
            }

            buttons.add(checkBox)

            optionsGroup.addView(checkBox)
        }

        return SurveyMultiSelectCheckedChangeObservable(buttons)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map { (itemId, isChecked) ->

                    val previousIds = this.answer.value?.toMutableList()
                            ?: mutableListOf()

                    // Example: with a stored value of ["a"], checking "b" gives ["a","b"],
                    // unchecking "a" gives [] and checking "a" again leaves ["a"], so no id is
                    // ever added twice.
                    when {
                        !previousIds.contains(itemId) && isChecked -> previousIds.add(itemId)
                        previousIds.contains(itemId) && !isChecked -> previousIds.remove(itemId)
                        else -> {
                        }// do nothing
                    }

                    // The copy is only emitted; the answer field itself changes only through
                    // setAnswer.
                    answer.copy(value = previousIds)
                }
    }

    override fun setAnswer(item: SurveyMultiSelectQuestionViewModel) {
        answer = item.answer
    }
}
