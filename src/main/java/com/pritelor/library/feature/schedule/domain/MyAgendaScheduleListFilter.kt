/*
 * Marks agenda items by their actions without removing any: ActionFilterable items with an active
 * action pass through, the rest are wrapped in FilteredScheduleItemDelegate, and other items stay
 * untouched.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.library.feature.filters.domain.ActionFilterable
import com.pritelor.library.feature.schedule.domain.model.FilteredScheduleItemDelegate
import com.pritelor.library.feature.schedule.domain.model.ScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource

open class MyAgendaScheduleListFilter(actionSet: Set<ActionActivePredicate>) : ScheduleListFilter {
    /**
     * Keyed by action type, so for two predicates with the same type the later one in the set
     * wins.
     */
    private val actionPredicates = actionSet.associateBy({ it.actionType }, { it })

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
            upstream.map { items ->
                items.map {
                    when (it) {
                        is ActionFilterable -> if (hasActiveAction(it)) it else FilteredScheduleItemDelegate(it)
                        else -> it

                    }
                }
            }

    /**
     * True if any (actionType, value) pair has a registered predicate whose function returns true;
     * null actions or unregistered types give false.
     */
    protected open fun hasActiveAction(scheduleItem: ActionFilterable) =
            scheduleItem.actions?.any { (actionType, predicate) -> actionPredicates[actionType]?.function?.invoke(predicate) == true }
                    ?: false
}
