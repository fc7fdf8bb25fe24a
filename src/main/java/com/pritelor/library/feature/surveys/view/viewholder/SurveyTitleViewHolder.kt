/*
 * Displays the bound model's survey title in one text view. Calling bind again on a recycled
 * holder replaces the text.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel

class SurveyTitleViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    private val title = itemView.findViewById(R.id.tv_survey_title_title) as TextView

    fun bind(item: SurveyTitleViewModel) {
        title.setText(item.title)
    }
}
