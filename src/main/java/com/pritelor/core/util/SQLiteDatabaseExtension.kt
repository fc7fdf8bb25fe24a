package com.pritelor.core.util

import com.selbero.azimov.util.SqlQuery
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

/**
 * Run a raw query against the database
 *
 * @param query The [SqlQuery]
 */
fun SQLiteDatabase.runQuery(query: SqlQuery): Cursor = rawQuery(query.sql, query.args)
