package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

/**
 * Resolves categories from objects whether it be session, entity, or entity type
 */
interface CategoryResolver {

  /**
   * resolve the entity categories
   */
  fun entityCategories(id: Long): List<LinkedObjectDTO>?

  /**
   * resolve the session categories
   */
  fun resolveSessionCategories(id: Long): List<LinkedObjectDTO>?

  /**
   * resolve the type categories
   */
  fun entityTypeCategories(id: Long): List<LinkedObjectDTO>?
}
