/*
 * Table-qualified column names that pair a venue category closure parent and depth with an event
 * serial.
 */
package com.pritelor.library.feature.schedule.data.local

object VenueCategoryClosureTable { object AllCategoryLinks {
    val columns = arrayOf("venue_category_closure.parent_ref",
                          "event.serial",
                          "venue_category_closure.depth")
}
}
