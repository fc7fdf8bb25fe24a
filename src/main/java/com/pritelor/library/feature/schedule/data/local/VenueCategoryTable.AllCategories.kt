/*
 * Table-qualified column names from the venue_category table: serial, name, sort order and parent
 * reference, in that order.
 */
package com.pritelor.library.feature.schedule.data.local

object VenueCategoryTable { object AllCategories {
    val columns = arrayOf("venue_category.serial",
                          "venue_category.name",
                          "venue_category.sort_order",
                          "venue_category.parent_ref")
}
}
