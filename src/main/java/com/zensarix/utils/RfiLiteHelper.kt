/*
 * Reads a bracketed list of tip type ids from a message, exposing them as RfiLite values alongside
 * a copy of the message with bracketed blocks removed. Both are computed once at construction, and
 * stripping happens only when at least one id was parsed. Each RfiLite maps its id to a TipType
 * through a table initialised from a context.
 */
package com.zensarix.utils

import android.content.Context
import com.dorralio.livesafesdk.base.TipTypeTable
import com.dorralio.livesafesdk.tip.TipType

class RfiLiteHelper(private val message: String) {

    /**
     * Equality and hash depend only on the type id, so two RfiLites with the same id match in sets
     * and maps.
     */
    class RfiLite(private val typeType: Int) {

        fun getTipType(context: Context): TipType {
            return TipTypeTable.init(context).get(this.typeType)
        }

        override fun equals(other: Any?): Boolean {
            return this === other || other is RfiLite && this.typeType == other.typeType
        }

        override fun hashCode(): Int {
            return this.typeType
        }

        override fun toString(): String {
            return "RfiLite(typeType=$typeType)"
        }
    }

    /**
     * Must stay above processedMessage: resolveMessage reads this through hasRfiLites, and it is
     * still null until initialised.
     */
    val rfiLites = parseRfiLites(message)
    val processedMessage = resolveMessage(message)

    // Removes each "[[...]]" block from the text, one at a time.
    private fun stripLinks(s: String): String {
        val indexStartOfLink = s.indexOf("[[")
        if (indexStartOfLink != -1) {
            // The search for "]]" starts at the opening, so a "]]" before it is ignored.
            var indexEndOfLink = s.indexOf("]]", indexStartOfLink)
            if (indexEndOfLink != -1) {
                indexEndOfLink = if (s.length > indexEndOfLink) {
                    indexEndOfLink + 2
                } else {
                    s.length
                }
            } else {
                // An unclosed "[[" removes everything to the end of the text; "Call [[3" becomes
                // "Call ".
                indexEndOfLink = s.length
            }
            // Recursion repeats until no "[[" is left; "A [[1]] B [[2]]" becomes "A  B ".
            return this.stripLinks(s.removeRange(indexStartOfLink, indexEndOfLink))
        } else {
            return s
        }
    }

    private fun resolveMessage(s: String): String {
        return if (this.hasRfiLites()) {
            stripLinks(s)
        } else {
            s
        }
    }

    // Reads the comma-separated tip type ids that follow the first "[[".
    private fun parseRfiLites(s: String): List<RfiLite> {
        val rfiLites = ArrayList<RfiLite>()
        try {
            // Only the part after the first "[[" is read; "Tip [[3, 7]]" yields "3, 7]]", giving
            // chunks "3" and " 7]]", normalised to 3 and 7.
            val strings = s.split("[[")

            // The lengths differ only when "[[" occurs in the text.
            if (s.length != strings[0].length) {
                for (linkChunk in strings[1].split(",")) {
                    val normalizedLinkChunk = linkChunk
                        .replace("]]", "")
                        .replace(" ", "")

                    // A chunk that is not an integer is skipped, so the remaining ids still count.
                    try {
                        rfiLites.add(RfiLite(normalizedLinkChunk.toInt()))
                    } catch (ignored: Exception) {
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        return rfiLites
    }

    fun hasRfiLites(): Boolean {
        return this.rfiLites.isNotEmpty()
    }
}
