/*
 * Merges the repository's session and venue category links into one map from session id to tagged
 * category identifiers, recomputed whenever either link stream emits.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables

open class DefaultAllCategoryLinksUseCase(protected open val repository: ScheduleRepository) : AllCategoryLinksUseCase {


    override fun getCategoryLinks(): Flowable<Map<String, List<ObjectIdentifier>>> {
        // Within each session's list, session-category links come before venue ones, each in
        // source order; sessions with no links have no key.
        return Flowables.combineLatest(
          repository.sessionCategoryLinks,
          repository.venueCategoryLinks
        ).map { (sessionCats, venueCats) ->

            // Combine lists
            val all = sessionCats.map { Pair(it.sessionId, ObjectIdentifier(sessionCategoryType, it.categoryId)) } +
              venueCats.map { Pair(it.sessionId, ObjectIdentifier(venueCategoryType, it.categoryId)) }

            // Group by sessionId
            all.groupBy({ it.first }, { it.second })
        }
    }
}
