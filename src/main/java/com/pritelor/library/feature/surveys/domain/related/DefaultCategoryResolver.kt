/*
 * Reads category serials from the local database and wraps each one as a LinkedObjectDTO tagged
 * "entity_category" or "session_category". Entity categories come from the cursor of
 * Index(id).categories, and session categories from Event(id).categoriesSerials. Entity-type
 * categories come from a recursive SQL query run in a transaction on Database.getDatabase().
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.core.util.closeQuietly
import com.pritelor.core.util.runQuery
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.util.generateCursorSequence
import com.selbero.azimov.model.Database
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery

import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteException

/**
 * Resolves categories of entities, sessions and entity types from the local database.
 */
open class DefaultCategoryResolver : CategoryResolver {

  override fun entityCategories(id: Long): List<LinkedObjectDTO>? {
    val entityObject = Index(id)
    val allEntityCategorySerials = entityObject.categories
    try {
      // toList must run inside the try because the cursor sequence is lazy, and closing the cursor
      // first would leave nothing to read. Rows whose column 0 is null are dropped.
      return allEntityCategorySerials.generateCursorSequence()
          .mapNotNull {
            allEntityCategorySerials.getString(0)?.let { serial ->
              LinkedObjectDTO("entity_category", serial)
            }
          }
          .toList()
    } finally {
      // Close
      if (!allEntityCategorySerials.isClosed) {
        allEntityCategorySerials.close()
      }
    }
  }

  override fun resolveSessionCategories(id: Long): List<LinkedObjectDTO>? {
    val allSessionCategorySerials = Event(id).categoriesSerials
    return allSessionCategorySerials
        .map { serial ->
          LinkedObjectDTO("session_category", serial)
        }
  }

  override fun entityTypeCategories(id: Long): List<LinkedObjectDTO>? {
    // The CTE starts from the categories linked to the type, climbs parent_ref links, and keeps
    // only roots (parent_ref = 0). Example: a type linked to category 7, whose parent 3 is a root,
    // yields serial 3 only.
    val sql =
        """
            WITH recursive
                ancestor_of(parent) AS
                    (SELECT event_type_category FROM event_type_event_type_category_links WHERE event_type = ?
                    UNION SELECT parent_ref FROM event_type_category, ancestor_of
                    WHERE event_type_category.serial = ancestor_of.parent)
                SELECT serial FROM event_type_category
                WHERE serial IN ancestor_of AND parent_ref = 0
        """.trimIndent()
    val query = SqlQuery(sql)
    query.addArg(id.toString())
    var cursor: Cursor? = null
    var resultsList: List<LinkedObjectDTO> = emptyList()

    // If no database is available or it is closed, the empty list is returned.
    Database.getDatabase()?.database?.let { database ->
      if (database.isOpen) {
        database.beginTransaction()
        try {
          cursor = database.runQuery(query)
          resultsList = cursor?.generateCursorSequence()
              ?.mapNotNull { cursor ->
                cursor.getString(0)?.let { serial ->
                  LinkedObjectDTO("entity_category", serial)
                }
              }
              ?.toList()
              .orEmpty()
          // The transaction is marked successful only after all rows are read. On SQLiteException,
          // resultsList stays empty, since it is assigned only after toList finishes.
          database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
          Log.verbose(database.toString(), "SQLException:  " + e.message)
        } finally {
          database.endTransaction()
          cursor?.closeQuietly()
        }
      }
    }
    return resultsList
  }
}
