/*
 * Turns a session or entity into "category" survey links, one for each category the resolver finds
 * for its numeric id. The resolver call runs inside Observable.create on each subscription. Each
 * emitted LinkedObjectDTO is then mapped to a SurveyLinkDTO that carries the whole category
 * object, not only its id.
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO

import io.reactivex.Observable

/**
 * This SurveyLinkFactory queries the local DB for a list of categories that are associated to the passed in
 * object and addes them to the SurveyLinksDTO
 */
class CategorySurveyLinkFactory(private val defaultCategoryResolver: CategoryResolver = DefaultCategoryResolver()) :
    SurveyLinkFactory {

  /**
   * An id that is not numeric, or a null result from the resolver, yields an empty list instead of
   * null.
   */
  private fun findSessionCategories(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
    return linkedObjectDTO.id.toLongOrNull()?.let { id ->
      defaultCategoryResolver.resolveSessionCategories(id)
    } ?: emptyList()
  }

  override fun buildSurveyLinks(surveyType: String, linkedObjectDTO: LinkedObjectDTO):
      Observable<SurveyLinkDTO> {
    // Any type other than "session" or "entity" gives null, so forEach is skipped and the stream
    // completes with no items.
    return Observable.create<LinkedObjectDTO> { emitter ->
      val linkedObjects = when (linkedObjectDTO.type) {
        "session" -> findSessionCategories(linkedObjectDTO)
        "entity" -> findEntityCategories(linkedObjectDTO)
        else -> null
      }
      linkedObjects?.forEach { category ->
        if (!emitter.isDisposed) {
          emitter.onNext(category)
        }
      }
      emitter.onComplete()
    }.map { category ->
      SurveyLinkDTO("category", surveyType, category)
    }
  }

  private fun findEntityCategories(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
    return linkedObjectDTO.id.toLongOrNull()?.let { id ->
      defaultCategoryResolver.entityCategories(id)
    } ?: emptyList()
  }
}
