package com.pritelor.core.navigation.data

import android.net.Uri
import com.pritelor.core.util.closeQuietly
import com.pritelor.core.util.runQuery
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import kotlin.sequences.Sequence
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class DefaultNavigationStore constructor(private val database: SQLiteDatabase?) : NavigationStore {


//region Local members


  /** The Navigation item sql query. */
  val navigationItemQuery: SqlQuery by lazy {
    SqlQuery.Builder().apply {
      setTable(NavigationTable.table)
      setColumns(NavigationTable.columns)
      // Keeps rows whose visibility is "all" in any letter case, or contains "android" anywhere,
      // such as "ios,android".
      appendWhere("LOWER(" + NavigationTable.visibility + ") = 'all' OR LOWER(" + NavigationTable.visibility + ") LIKE '%android%'")
      setOrderBy(NavigationTable.sortOrder)
    }.build()
  }

  /** The Navigation role sql query. */
  val navigationRoleQuery: SqlQuery by lazy {
    // Sets no column list, unlike the other two queries, so role rows come back with every column
    // of the table.
    SqlQuery.Builder().apply {
      setTable(NavigationRoleTable.table)
      setOrderBy(NavigationRoleTable.sortOrder)
    }.build()
  }

  /** The Navigation section sql query. */
  val navigationSectionQuery: SqlQuery by lazy {
    SqlQuery.Builder().apply {
      setTable(NavigationSectionTable.table)
      setColumns(NavigationSectionTable.columns)
      appendWhere("LOWER(" + NavigationSectionTable.visibility + ") = 'all' OR LOWER(" + NavigationSectionTable.visibility + ") LIKE '%android%'")
      setOrderBy(NavigationSectionTable.sortOrder)
    }.build()
  }

//endregion

//region NavigationStore Implementation


  override val navigationSections: Flowable<NavigationSection> get() {
    val db = database
    return when {
      // The database is checked when the property is read, not on subscribe, so a store closed
      // afterwards is only found by the query itself.
      db == null || !db.isOpen -> {
        Flowable.empty()
      }
      else -> {
        // BUFFER holds every emitted row in memory until a slow subscriber takes it.
        Flowable.create<NavigationSection>({ emitter ->
          db.beginTransaction()
          var cursor: Cursor? = null
          try {
            cursor = db.runQuery(navigationSectionQuery)
            // The sequence is lazy, so after cancellation each remaining row is still read and
            // mapped, just not emitted.
            cursor!!.generateSequence()
                .map { it.readNavigationSection() }
                .filter { !emitter.isCancelled }
                .forEach { emitter.onNext(it) }
            db.setTransactionSuccessful()
          } catch (sqle: SQLiteException) {
            Log.verbose(db.toString(),
                "SQLException:  " + sqle.message)
          } finally {
            db.endTransaction()
            cursor?.closeQuietly()
            // Runs after a SQLiteException too, so a query failure ends the stream as empty or
            // partial and never reaches onError.
            emitter.onComplete()
          }
        }, BackpressureStrategy.BUFFER)
      }
    }
  }

  override val navigationItems: Flowable<NavigationItem> get() {
    val db = database
    return when {
      db == null || !db.isOpen -> {
        Flowable.empty()
      }
      else -> {
        Flowable.create<NavigationItem>({ emitter ->
          db.beginTransaction()
          var cursor: Cursor? = null
          try {
            cursor = db.runQuery(navigationItemQuery)
            // Items whose url is null or empty map to an empty Uri and are dropped below.
            cursor!!.generateSequence()
                .map { it.readNavigationItem() }
                .filterNot { emitter.isCancelled }
                .filter { it.linkUri.toString().isNotEmpty() }
                .forEach { emitter.onNext(it) }
            db.setTransactionSuccessful()
          } catch (sqle: SQLiteException) {
            Log.verbose(db.toString(),
                "SQLException:  " + sqle.message)
          } finally {
            db.endTransaction()
            cursor?.closeQuietly()
            emitter.onComplete()
          }
        }, BackpressureStrategy.BUFFER)
      }
    }
  }

  override val navigationRoles: Flowable<NavigationRole> get() {
    val db = database
    return when {
      db == null || !db.isOpen -> {
        Flowable.empty()
      }
      else -> {
        Flowable.create<NavigationRole>({ emitter ->
          db.beginTransaction()
          var cursor: Cursor? = null
          try {
            cursor = db.runQuery(navigationRoleQuery)
            cursor!!.generateSequence()
                .map { it.readNavigationRole() }
                .filter { !emitter.isCancelled }
                .forEach { emitter.onNext(it) }
            db.setTransactionSuccessful()
          } catch (sqle: SQLiteException) {
            Log.verbose(db.toString(),
                "SQLException:  " + sqle.message)
          } finally {
            db.endTransaction()
            cursor?.closeQuietly()
            emitter.onComplete()
          }
        }, BackpressureStrategy.BUFFER)
      }
    }
  }

//endregion

//region Utilities


  /** Returns a sequence of all remaining items in this cursor.  */
  private  fun Cursor.generateSequence(): Sequence<Cursor> = generateSequence { if (moveToNext()) this else null }

  /** Reads this Cursor and returns the corresponding [NavigationItem] object. */
  private fun Cursor.readNavigationItem(): NavigationItem {
    val id = getInt(NavigationTable.id)
    val sectionId = getInt(NavigationTable.sectionId)
    val label = getString(NavigationTable.label) ?: ""
    val value = getString(NavigationTable.value) ?: ""
    val url = getString(NavigationTable.url) ?: ""
    val drawable = getString(NavigationTable.drawable) ?: ""
    // A null or missing url becomes "" first, so parsing always gets a string.
    val uri = Uri.parse(url)
    return NavigationItem(id, sectionId, label, value, uri, drawable)
  }

  /** Reads this Cursor and returns the corresponding [NavigationSection] object. */
  private fun Cursor.readNavigationSection(): NavigationSection {
    val id = getInt(NavigationSectionTable.id)
    val title = getString(NavigationSectionTable.title) ?: ""
    // Only a stored value of exactly 1 means expanded; 0, 2 or null all read as collapsed.
    val expanded = getInt(NavigationSectionTable.expanded) == 1
    return NavigationSection(id, title, expanded)
  }

  /** Reads this Cursor and returns the corresponding [NavigationRole] object. */
  private fun Cursor.readNavigationRole(): NavigationRole {
    val roleId = getInt(NavigationRoleTable.roleId)
    val itemId = getInt(NavigationRoleTable.itemId)
    val sectionId = getInt(NavigationRoleTable.sectionId)
    return NavigationRole(roleId, itemId, sectionId)
  }

//endregion
}
