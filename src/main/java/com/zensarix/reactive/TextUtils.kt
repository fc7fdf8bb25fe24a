/*
 * Treats null and zero-length character sequences alike as empty.
 */
package com.zensarix.reactive

class TextUtils {
    companion object {
        @JvmStatic
        fun isEmpty(sequence: CharSequence?): Boolean {
            return sequence == null || sequence.isEmpty()
        }
    }
}
