/*
 * Contract for filling an EmptyView's states by page type; onLoginClick defaults to null.
 */
package com.pritelor.library.feature.schedule.view.widget.empty

import com.pritelor.library.feature.schedule.domain.model.PageType
import com.selbero.azimov.view.emptyview.EmptyView

interface ScheduleEmptyViewBuilder {
    fun buildEmptyView(pageType: PageType?, emptyView: EmptyView, onLoginClick: (() -> Unit)? = null)
}
