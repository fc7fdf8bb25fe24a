/*
 * Base class for survey question rows. bind fills the views and returns the stream of answers the
 * user produces. setAnswer only updates the stored answer that later emissions are built from.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyQuestionItemViewModel
import io.reactivex.Observable

abstract class SurveyQuestionViewHolder<T: SurveyQuestionItemViewModel<*, *>>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T): Observable<AnswerViewModel<*>>

    /**
     * Takes the item's answer without binding the views again.
     */
    abstract fun setAnswer(item: T)
}
