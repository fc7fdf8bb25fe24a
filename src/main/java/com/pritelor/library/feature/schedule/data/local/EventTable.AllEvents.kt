/*
 * Five table-qualified column names, four from the event table and the venue name, giving one row
 * per event.
 */
package com.pritelor.library.feature.schedule.data.local

object EventTable { object AllEvents {
    val columns = arrayOf("event.serial",
                          "event.name",
                          "event.time_start",
                          "event.time_stop",
                          "venue.name")
}
}
