package com.selbero.azimov.model;

import android.content.Context;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * Event type category.
 */
public class IndexCategory extends Category {

    public IndexCategory(final long serial) {
        super("event_type_category", serial);
    }

    /**
     * Returns the name for the category
     */
    public static String getName(final long serial) {
        // Returns an empty string when the category is not found.
        return DataObject.getStringForTable("SELECT name FROM event_type_category WHERE serial=" + serial, "");
    }

    /**
     * Returns the id of the parent ref for this category
     */
    public static long getParentRef(final long serial) {
        // Returns 0 when there is no parent or no such category.
        return DataObject.getDoubleByQuery("SELECT parent_ref FROM event_type_category WHERE serial=" + serial, 0L);
    }


    /**
     * Returns the background color for this
     */
    public String getBackgroundColor() {
        return getExtensionValue("background_color");
    }

    /**
     * Returns the text color for this
     */
    public String getTextColor() {
        return getExtensionValue("text_color");
    }

    @Override
    public String getTableName() {
        return "event_type_category";
    }

    @Override
    public String getPrefix() {
        return "etc";
    }

    /**
     * Returns the categories
     *
     * @param topFilterId top filter of the categories, ignored unless positive
     * @param parentCategoryId parent category, -1 for the top categories
     * @param includeAll whether to add an "All" row
     * @param customSelect extra condition appended to the where clause
     */
    public static SqlCursorLoader queryCategories(final Context context, final long topFilterId, final long parentCategoryId, final boolean includeAll, final String customSelect) {
        // Get all the top main categories
        String whereClause = " AND (cat.parent_ref IS NULL OR cat.parent_ref=0 OR cat.parent_ref = '')";

        if (parentCategoryId != -1) {
            whereClause = " AND cat.parent_ref=" + parentCategoryId;
        }

        // Include "All"
        String allQuery = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '" + context.getString(R.string.all) + "' as name, '', -1";

        boolean includeAllTemp = includeAll;

        // Remove "all" for linked categories
        if (topFilterId > 0) {
            includeAllTemp = false;
        }

        // Counts event types linked to leaf categories under each category (closure children that
        // are never a parent at depth > 0). DISTINCT stops an event type linked to several leaves
        // from being counted more than once.
        String query = (CONFIG.indexCategoryCountChildrenDistinct() ? "SELECT cat.serial AS _id, COUNT(" + ("DISTINCT") : "SELECT cat.serial AS _id, COUNT(");
        query += " links.event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0) FROM event_type_category AS cat ";
        query += " LEFT JOIN event_type_event_type_category_links AS links ON links.event_type_category IN (SELECT child_ref FROM event_type_category_closure WHERE parent_ref = cat.serial AND child_ref NOT IN (SELECT parent_ref FROM event_type_category_closure WHERE depth >0))";
        query += " WHERE 1";

        if (topFilterId > 0) {
            query += " AND (cat.top_filter_ref=" + topFilterId + " ) ";
        }

        // Add the where by category
        query += whereClause;

        // customSelect is appended as-is after the other conditions, so it must start with its own
        // AND.
        if (customSelect == null) {
            query += "";
        } else {
            query += customSelect;
        }

        // "ORDER BY 5" refers to the sort value column, which is also what orders the "All" row
        // after the UNION.
        query += " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";

        if (includeAllTemp) {
            query = allQuery + " UNION " + query;
        }

        final SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.appendSql(query);

        return new SqlCursorLoader(context, sqlQuery);
    }
}
