/*
 * Turns a linked object into a stream of "all"-scope survey links. For an entity, its id is parsed
 * to a Long, the resolver's entityTypeCategories supplies categories, and each category becomes
 * one link carrying that category's id. Any other type yields one link with no category. The
 * lookup runs inside Observable.create, so it happens on each subscription, not when the
 * Observable is built.
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO

import io.reactivex.Observable

/**
 * This SurveyLinkFactory queries the local DB for a list of categories that are associated to the passed in
 * object and addes them to the SurveyLinksDTO
 */
class AllSurveyLinkFactory(private val defaultCategoryResolver: CategoryResolver = DefaultCategoryResolver()) :
    SurveyLinkFactory {

  override fun buildSurveyLinks(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO> {
    // Example: type "session" gives exactly one SurveyLinkDTO("all", surveyType, null), while an
    // entity with no resolved categories gives an empty stream that just completes.
    return when (linkedObjectDTO.type) {
      "entity" -> entityTypeSurveyLinks(surveyType, linkedObjectDTO)
      else -> Observable.just(SurveyLinkDTO("all", surveyType, null))
    }
  }

  private fun entityTypeSurveyLinks(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO> {
    return Observable.create<LinkedObjectDTO> { emitter ->
      val linkedObjects = when (linkedObjectDTO.type) {
        "entity" -> findEntityTypeCategories(linkedObjectDTO)
        else -> null
      }
      // The isDisposed check stops emitting once the subscriber has disposed, and onComplete is
      // still called after the loop.
      linkedObjects?.forEach { category ->
        if (!emitter.isDisposed) {
          emitter.onNext(category)
        }
      }
      emitter.onComplete()
    }.map { category ->
      SurveyLinkDTO("all", surveyType, null, category.id)
    }
  }

  private fun findEntityTypeCategories(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
    // A non-numeric id such as "abc" fails toLongOrNull, and a null resolver result is also
    // replaced, so the caller gets an empty list instead of null.
    return linkedObjectDTO.id.toLongOrNull()?.let { id ->
      defaultCategoryResolver.entityTypeCategories(id)
    } ?: emptyList()
  }
}
