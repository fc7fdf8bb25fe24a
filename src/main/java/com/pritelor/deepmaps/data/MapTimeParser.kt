package com.pritelor.deepmaps.data

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the map server's times ("2019-01-31T12:00:00", UTC) as epoch millis; null when unreadable.
 */
class MapTimeParser {

    fun parse(time: String?): Long? {
        if (time.isNullOrEmpty()) return null
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            format.parse(time)?.time
        } catch (e: ParseException) {
            null
        }
    }
}
