package com.galnevel.ces.actions.data

/**
 * Table and column names used to query the action links of events.
 */
class EventTable {
    companion object {
        @JvmField val Serial = "serial"
        @JvmField val WebLink = "website_link"
        @JvmField val StateLink = "top_right_image_url"
        val EventTable = "event"

        /**
         * For example, withColumn("serial") gives "event.serial".
         */
        fun withColumn(column: String): String {
            return EventTable + "." + column
        }
    }

    object AllLinks {
        /**
         * The order must match the indexes read in CesSessionDataSource.readSession.
         */
        val columns = arrayOf(withColumn(Serial), withColumn(WebLink), withColumn(StateLink))
    }
}
