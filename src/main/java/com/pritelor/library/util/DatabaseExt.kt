package com.pritelor.library.util

import net.sqlcipher.Cursor

/**
 * Converts a [Cursor], providing a sequence of cursor rows
 *
 * @return a sequence of available rows
 */
fun Cursor.cursorToSequence(): Sequence<Cursor> =
    generateSequence { if (moveToNext()) this else null }
