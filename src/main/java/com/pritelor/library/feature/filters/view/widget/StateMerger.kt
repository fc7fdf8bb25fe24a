/*
 * Merges one (id, expanded) update into the previous map, replacing any entry for that id;
 * CheckListFilterView uses it as the scan accumulator.
 */
package com.pritelor.library.feature.filters.view.widget

import io.reactivex.functions.BiFunction

internal object StateMerger : BiFunction<Map<String, Boolean>, Pair<String, Boolean>, Map<String, Boolean>> {
    override fun apply(
        previousState: Map<String, Boolean>,
        stateUpdate: Pair<String, Boolean>,
    ): Map<String, Boolean> {
        val update = mapOf(stateUpdate)

        return previousState + update
    }
}
