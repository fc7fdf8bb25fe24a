/*
 * Contract for a stream of maps from a string id to its linked object identifiers.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Flowable

interface AllCategoryLinksUseCase {
    fun getCategoryLinks(): Flowable<Map<String, List<ObjectIdentifier>>>

}
