/*
 * Table-qualified column names that pair an event category serial and closure depth with a linked
 * event.
 */
package com.pritelor.library.feature.schedule.data.local

object EventEventCategoryLinksTable { object AllCategoryLinks {
    val columns = arrayOf("event_category.serial",
                          "event_event_category_links.event",
                          "event_category_closure.depth")
}
}
