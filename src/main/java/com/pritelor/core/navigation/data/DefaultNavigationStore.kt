/*
 * Reads navigation sections, items and roles from a SQLCipher database and exposes each as an
 * RxJava Flowable. Each stream, once subscribed, opens a transaction, runs one of the lazily built
 * queries, walks the cursor row by row through a private sequence extension, maps each row with a
 * reader, and emits the result. A finally block then ends the transaction, closes the cursor and
 * completes the stream. A missing or closed database gives an empty stream, and a SQLiteException
 * is only logged, so the stream still completes normally.
 */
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
      setTable(NavigationTable.tableName)
      setColumns(NavigationTable.columns)
      // Only rows whose lowercased device value is exactly 'all' or contains 'android' are kept;
      // for example 'All' and 'Android-Tablet' pass, while 'ios' does not.
      appendWhere("LOWER(" + NavigationTable.deviceColumn + ") = 'all' OR LOWER(" + NavigationTable.deviceColumn + ") LIKE '%android%'")
      setOrderBy(NavigationTable.sortOrderColumn)
    }.build()
  }

  /** The Navigation role sql query. */
  val navigationRoleQuery: SqlQuery by lazy {
    SqlQuery.Builder().apply {
      setTable(NavigationRoleTable.tableName)
      // Roles get no device filter and come back ordered by their id column.
      setOrderBy(NavigationRoleTable.idColumn)
    }.build()
  }

  /** The Navigation section sql query. */
  val navigationSectionQuery: SqlQuery by lazy {
    SqlQuery.Builder().apply {
      setTable(NavigationSectionTable.tableName)
      setColumns(NavigationSectionTable.columns)
      appendWhere("LOWER(" + NavigationSectionTable.deviceColumn + ") = 'all' OR LOWER(" + NavigationSectionTable.deviceColumn + ") LIKE '%android%'")
      setOrderBy(NavigationSectionTable.sortOrderColumn)
    }.build()
  }

//endregion

//region NavigationStore Implementation


  override val sections: Flowable<NavigationSection> get() {
    val db = database
    return when {
      // The database is checked when the property is read, not when the stream is subscribed to,
      // so a database that closes in between still reaches the query.
      db == null || !db.isOpen -> {
        Flowable.empty()
      }
      else -> {
        // The query runs on the subscribing thread, and each subscription runs it again.
        Flowable.create<NavigationSection>({ emitter ->
          db.beginTransaction()
          var cursor: Cursor? = null
          try {
            cursor = db.runQuery(navigationSectionQuery)
            // The sequence is lazy, so rows are read and mapped one at a time; after cancellation
            // the remaining rows are still read but no longer emitted.
            cursor!!.generateSequence()
                .map { it.readNavigationSection() }
                .filter { !emitter.isCancelled }
                .forEach { emitter.onNext(it) }
            // The transaction is marked successful only when every row was read without a
            // SQLiteException; otherwise endTransaction rolls it back.
            db.setTransactionSuccessful()
          } catch (sqle: SQLiteException) {
            Log.verbose(db.toString(),
                "SQLException:  " + sqle.message)
          } finally {
            // onComplete sits in finally, so a logged SQLiteException ends the stream as an
            // ordinary completion rather than through onError.
            db.endTransaction()
            cursor?.closeQuietly()
            emitter.onComplete()
          }
        }, BackpressureStrategy.BUFFER)
      }
    }
  }

  override val items: Flowable<NavigationItem> get() {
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

  override val roles: Flowable<NavigationRole> get() {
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
    val id = getInt(NavigationTable.serialColumnIndex)
    val sectionId = getInt(NavigationTable.navigationSectionRefColumnIndex)
    // Null text columns become "" so the item never holds null strings.
    val label = getString(NavigationTable.iconColumnIndex) ?: ""
    val value = getString(NavigationTable.titleColumnIndex) ?: ""
    val url = getString(NavigationTable.linkUrlColumnIndex) ?: ""
    val drawable = getString(NavigationTable.optionsColumnIndex) ?: ""
    // Uri.parse does not validate, so any non-empty text becomes a Uri, even when it is malformed.
    val uri = Uri.parse(url)
    return NavigationItem(id, sectionId, label, value, uri, drawable)
  }

  /** Reads this Cursor and returns the corresponding [NavigationSection] object. */
  private fun Cursor.readNavigationSection(): NavigationSection {
    val id = getInt(NavigationSectionTable.serialColumnIndex)
    val title = getString(NavigationSectionTable.nameColumnIndex) ?: ""
    // Only a stored value of exactly 1 gives true; 0, 2 or any other number gives false.
    val expanded = getInt(NavigationSectionTable.pinnedColumnIndex) == 1
    return NavigationSection(id, title, expanded)
  }

  /** Reads this Cursor and returns the corresponding [NavigationRole] object. */
  private fun Cursor.readNavigationRole(): NavigationRole {
    // All three role fields are read as plain ints by fixed column index.
    val id = getInt(NavigationRoleTable.idColumnIndex)
    val itemId = getInt(NavigationRoleTable.navigationIdColumnIndex)
    val roleId = getInt(NavigationRoleTable.roleIdColumnIndex)
    return NavigationRole(id, itemId, roleId)
  }

//endregion
}
