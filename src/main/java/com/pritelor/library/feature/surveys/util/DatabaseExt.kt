package com.pritelor.library.feature.surveys.util

import android.database.Cursor

/** @return a [Sequence] view of the [Cursor] by moving all rows forwards */
fun Cursor.generateCursorSequence(): Sequence<Cursor> =
  generateSequence { if (moveToNext()) this else null }

/** @return a [Sequence] view of the [Cursor] by moving all rows forwards */
fun net.sqlcipher.Cursor.generateCursorSequence(): Sequence<net.sqlcipher.Cursor> =
  generateSequence { if (moveToNext()) this else null }

fun Boolean.asInt() = if (this) 1 else 0

/**
 * Only exactly 1 reads as true; 0, 2 or -1 all give false, matching asInt.
 */
fun Int.asBoolean() = this == 1
