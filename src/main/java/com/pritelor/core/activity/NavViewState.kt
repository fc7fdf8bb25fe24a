/*
 * Immutable state rendered by NavView. The defaults form the empty state, so the presenter's error
 * state has EmptyReplaceInfo and a blank title.
 */
package com.pritelor.core.activity

import com.pritelor.core.pojo.EmptyReplaceInfo
import com.selbero.azimov.pojo.info.ReplaceInfo

data class NavViewState(
        val loading: Boolean = false,
        val replaceInfo: ReplaceInfo = EmptyReplaceInfo(),
        val title: String = "",
        val debugText: String? = null,
        val error: Throwable? = null
)
