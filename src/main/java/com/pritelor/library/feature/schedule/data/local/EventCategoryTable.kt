/*
 * Column list for the event category query; its order fixes the cursor indexes that
 * sessionCategoryFromCursor reads.
 */
package com.pritelor.library.feature.schedule.data.local

object EventCategoryTable {
    object AllCategories {
        val columns: Array<String> = arrayOf(
            "event_category.serial",
            "event_category.name",
            "event_category.sort_order",
            "event_category.parent_ref"
        )
    }
}
