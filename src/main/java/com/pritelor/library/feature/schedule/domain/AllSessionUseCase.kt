/*
 * Produces the stream of session schedule items by pairing each repository session with its
 * category links and converting it through the shared transformer, after setting the transformer's
 * time zone from config.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables

open class AllSessionUseCase(
  protected open val repository: ScheduleRepository,
  protected open val categoryLinksUseCase: AllCategoryLinksUseCase,
  protected open val transformer: ScheduleSessionTransformer,
  protected open val config: ScheduleConfig
) : TemporalItemsUseCase {

    override fun loadItems(): Observable<List<TemporalScheduleItem>> {

        transformer.setTimeZoneId(config.defaultTimezone)

        // combineLatest emits only once both sources have emitted, then again on every new
        // emission from either, rebuilding the whole list each time.
        return Flowables.combineLatest(
          repository.sessions,
          categoryLinksUseCase.getCategoryLinks()
        ).map { (sessions, categoryLinks) ->
            transformer.setTimeZoneId(config.defaultTimezone)
            // Null sessions are dropped, and sessions with no links get an empty list.
            sessions.filterNotNull().map { session ->
                //TODO: what if the link system will change?
                //This would need a dynamic transformer
                transformer.toSessionItem(
                  session,
                  categoryLinks[session.id] ?: emptyList()
                )
            }
        }
          .toObservable()
          .cast(List::class.java) as Observable<List<TemporalScheduleItem>>

    }
}
