/*
 * Shows the survey's submit button and emits the bound submit model on each click.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SurveySubmitViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    private val submitButton = itemView.findViewById(R.id.btn_survey_submit) as Button

    private lateinit var item: SurveySubmitViewModel

    fun bind(viewModel: SurveySubmitViewModel): Observable<SurveySubmitViewModel> {
        item = viewModel
        submitButton.setText(viewModel.title)

        // The map reads the field at click time, so after a rebind, clicks on an existing
        // subscription emit the newer model.
        return submitButton.clicks()
                .map { item }
                .subscribeOn(AndroidSchedulers.mainThread())
    }
}
