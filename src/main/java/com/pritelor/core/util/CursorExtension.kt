package com.pritelor.core.util

import net.sqlcipher.Cursor

/**
 * Close the cursor if it is not already closed
 */
fun Cursor?.closeQuietly() {
  // A null receiver or a cursor that is already closed is skipped, so repeated calls do nothing.
  if (this != null && !this.isClosed) {
    close()
  }
}
