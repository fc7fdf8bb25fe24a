package com.dorralio.livesafesdk.base

/**
 * A class representing a phone number that has been split into ISO country code and phone number
 */

class Fone (val isoString: String = "+1",
            val numberString: String
) {

    /**
     * Keeps the input exactly as typed, separators included; toString uses only the digits of both
     * parts.
     */
    val userInputFormattedPhone = "$isoString$numberString"
    val isoCode = stripNonNumbers(isoString)
    private val numbericPhone = stripNonNumbers(numberString)
    private val fullPhone = isoCode + numbericPhone

    override fun toString():String {
        return "+$fullPhone" // this puts a plus at the front
    }

    private fun stripNonNumbers(input: String): String {
        val sb = StringBuilder()
        input.asSequence().filter { it.isDigit() }.forEach { sb.append(it) }
        return sb.toString()
    }

    fun isValid():Boolean {
        val p = this.toString()
        if (!p.startsWith("+")) return false
        // The length includes the leading plus: "+1" with "555-123-4567" gives "+15551234567",
        // which is 12 characters and inside the 6 to 14 range.
        if (p.length < 6 || p.length > 14) return false
        val isOnlyNumbers = p.substringAfter("+").filter { it.isDigit() }.toString() == p.substringAfter("+")
        return isOnlyNumbers
    }
}
