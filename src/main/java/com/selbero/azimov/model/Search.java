package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

/**
 * Model object for searching
 */
public class Search {

    /**
     * Build the query
     *
     * @param c             the context
     * @param tableName     the table to search
     * @param searchText    the search text
     * @param mainColumns   the columns to select
     * @param joinsWithTail the joins
     * @param whereClause   the where clause
     * @param groupBy       the group by
     * @param orderSuffix   the order suffix
     * @return the cursor loader
     */
    private static SqlCursorLoader buildQuery(final Context c, final String tableName, final String searchText,
                                              final String mainColumns, final String joinsWithTail,
                                              final String whereClause, final String groupBy,
                                              final String orderSuffix) {

        // Return an empty result for empty searches
        if (TextUtils.isEmpty(searchText)) {
            // An empty query gives a loader whose WHERE "0=1" matches no rows, with serial still
            // aliased as _id.
            return new SqlCursorLoader(c, Database.getDatabase().getDatabase(), tableName,
                    new String[]{"serial AS _id"}, "0=1", null, "name");
        }

        // Split the string into multiple ones
        final String multipleWordsQueryText = searchText.replaceAll("'", "''");
        // Quotes are doubled because each word is pasted into a SQL literal below; the bound
        // parameters use the raw searchText instead.
        final String[] words = multipleWordsQueryText.split(" ");
        String multipleWordsQuery = "";
        String multipleWordsSearch = "";
        if (words.length > 1) {

            // Generate search params
            for (final String word : words) {
                // Extra words apply only when the text has more than one space-separated part, and
                // single-character words are skipped. Each kept word adds 25 to the score and
                // widens the match. %S uppercases the word, and SQLite LIKE ignores case for ASCII
                // letters.
                if (word.length() > 1) {
                    multipleWordsQuery += String.format("LIKE('%%%S%%',name) *25 + ", word);
                    multipleWordsSearch += String.format(" OR (name LIKE '%%%s%%')", word);
                }
            }
        }

        // Format the columns
        final String columns;
        if (!TextUtils.isEmpty(mainColumns)) {
            // The trailing comma lets the caller's columns precede the computed bonus column.
            columns = mainColumns + ",";
        } else {
            columns = "";
        }

        // Final Join chunks
        final String groupByClause;
        if (!TextUtils.isEmpty(groupBy)) {
            groupByClause = " GROUP BY " + groupBy;
        } else {
            groupByClause = "";
        }

        // Build the query
        final StringBuilder builder = new StringBuilder();
        builder.append("SELECT  ");
        builder.append(columns);
        builder.append("bonus FROM ( ");
        builder.append("SELECT *, ");
        // LIKE(pattern, value) is SQLite's function form of "value LIKE pattern"; ?1..?8 bind to
        // the patterns passed at the end, in order. For query "ab" and name "ab": ?1 exact 300 +
        // ?5 "ab%" 75 + ?6 "%ab" 50 + ?7 "%ab%" 25 = 450, plus 50 if the search column contains
        // "ab".
        builder.append("   LIKE(?1, name) * 300 + ");
        builder.append("   LIKE(?2, name) * 140 + ");
        builder.append("   LIKE(?3, name) * 120 + ");
        builder.append("   LIKE(?4, name) * 80 + ");
        builder.append("   LIKE(?5, name) * 75 + ");
        builder.append("   LIKE(?6, name) * 50 + ");
        builder.append("   LIKE(?7, name) * 25 + ");
        // IFNULL stops a NULL search column from turning the whole sum NULL.
        builder.append("   LIKE(?8, IFNULL(search,'')) * 50 +");
        builder.append(multipleWordsQuery);
        builder.append(" 0 AS bonus ");
        builder.append(" FROM ");
        builder.append(tableName);
        builder.append(" WHERE ");
        // Only rows whose name or search column contains the text, or whose name contains one of
        // the extra words, reach the outer query.
        builder.append("((name LIKE ?7) ");
        builder.append("   OR (search LIKE ?7) ");
        builder.append(multipleWordsSearch);
        builder.append(" )");
        // The subquery is aliased with the table name, so caller joins and where fragments can
        // still qualify columns with it.
        builder.append(" ) AS ");
        builder.append(tableName);

        // Join chunks.
        builder.append(" ");
        builder.append(joinsWithTail != null ? joinsWithTail : "");

        // Where chunks
        builder.append(" WHERE 1 ");
        // "WHERE 1" lets every where fragment, from config or callers, be empty or start with "
        // AND ".
        builder.append(whereClause != null ? whereClause : "");

        builder.append(groupByClause);

        // Order by
        builder.append(" ORDER BY ");
        builder.append("bonus DESC, ");
        builder.append(tableName);
        builder.append(".name COLLATE NOCASE ASC");
        // orderSuffix follows the name sort directly, so it must be empty or start with a comma.
        builder.append(orderSuffix);
        int limit = -1;
        final String limitString = CONFIG.searchResultsLimit();

        // A LIMIT is added only for a numeric config value of 0 or more; otherwise all matching
        // rows are returned.
        if (Util.isNumeric(limitString)) {
            limit = MathUtil.parseIntOrDefault(limitString, -1);

            if (limit > -1) {
                builder.append(" LIMIT ");
                builder.append(limit);
            }
        }

        // Build the cursor loader
        final String searchQuery = searchText;
        return new SqlCursorLoader(c, Database.getDatabase().getDatabase(), builder.toString(), new String[]
                {
                        searchQuery,
                        searchQuery + " %",
                        "% " + searchQuery + " %",
                        "% " + searchQuery,
                        searchQuery + "%",
                        "%" + searchQuery,
                        "%" + searchQuery + "%",
                        "%" + searchQuery + "%"
                });
    }

    /**
     * Generates a {@link SqlCursorLoader} for an searching event
     *
     * @param c           the context
     * @param searchQuery the search query
     * @return the cursor loader
     */
    public static SqlCursorLoader getEventLoader(final Context c, final String searchQuery,
                                                 final long currentTime, final String group) {
        String mainColumnsString;

        // Load the main db data object properties
        mainColumnsString = Event.getProjection().joinNames();

        // Update the semantics to check allowed
        final boolean hasAllowed = SqliteDB.tableExists(Database.getDatabase(), "Allowed");
        // The allowed column and its join are used only when the Allowed table exists.
        if (hasAllowed) {
            mainColumnsString += ", " + "allowed";
        }

        // Search table
        final String searchTable = "event";
        // The category joins can produce one row per link. Grouping by event.serial in buildQuery
        // keeps one row per event, and time_start becomes the last sort key.
        String joins = "";
        joins += " LEFT JOIN venue ON event.venue = venue.serial";
        joins += " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";

        // Event/Category links for main event category
        if (CONFIG.useMainEventCategory()) {
            // This is an inner JOIN, so events with no category link are dropped when it is
            // enabled.
            joins += " JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial";
            joins += " LEFT JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category";
        }

        if (hasAllowed) {
            joins += " LEFT JOIN " + "Allowed" + " ON id = event.serial AND type = 'event'";
        }

        // Build the where and join clauses based off the filter
        String whereClause = "";

        // Filter by group
        if (!TextUtils.isEmpty(group)) {

            // Add the tables
            joins += " LEFT JOIN event_event_category_links ON event.serial=event_event_category_links.event";
            joins += " LEFT JOIN event_category ON event_category.serial=event_event_category_links.event_category";

            // Quotes are doubled so the group stays inside its SQL literal
            final String escapedGroup = group.replace("'", "''");

            // Allow the default group to be empty
            if (group.equals(SEMANTICS.getDefaultEventGroup())) {
                // For the default group, events whose LEFT JOIN found no category link (NULL
                // group_name) also match.
                whereClause += " AND (event_event_category_links.group_name IS NULL";
                whereClause += " OR event_event_category_links.group_name = '" + escapedGroup + "')";
            } else {
                whereClause += " AND event_event_category_links.group_name = '" + escapedGroup + "'";
            }

        }

        // Add the visibile predicate
        if (hasAllowed) {
            // Rows with no Allowed entry read as NULL and stay visible; only the invisible status
            // hides a row.
            whereClause += " AND (" + "allowed" + " != " + DataObjectStatus.invisible.getColumnValue()
                    + " OR " + "allowed" + " IS NULL)";
        }

        // Check whats-on
        if (CONFIG.searchFilterShowWhatson()) {
            whereClause += " AND event.show_whatson = 1";
        }

        // Build the table
        return Search.buildQuery(c, searchTable, searchQuery, mainColumnsString, joins, whereClause, "event.serial",
                ",event.time_start");
    }

    public static SqlCursorLoader getEventTypeLoader(final Context c, final String searchQuery, final long currentTime,
                                                     final String group, final String[] exclusions) {
        final String mainColumnString = Index.projection.joinNames();
        final String searchTable = "event_type";
        // The config filter comes first, and everything appended after it starts with " AND ".
        String joins = CONFIG.searchIndexExtraJoin();
        String whereClause = CONFIG.searchIndexExtraWhere();

        // Join chunks
        joins += " LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type";
        joins += " LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category";

        // Build join clauses based off the group
        if (!TextUtils.isEmpty(group)) {

            // Quotes are doubled so the group stays inside its SQL literal
            final String escapedGroup = group.replace("'", "''");

            // Allow the default group to be empty
            if (group.equals(SEMANTICS.getDefaultEventTypeGroup())) {
                whereClause += " AND (event_type_event_type_category_links.group_name IS NULL";
                whereClause += " OR event_type_event_type_category_links.group_name = '" + escapedGroup + "')";
            } else {
                whereClause += " AND event_type_event_type_category_links.group_name = '" + escapedGroup + "'";
            }
        }

        // Do we have type exclusions?
        if ((exclusions != null) && (exclusions.length > 0)) {
            final String[] escapedExclusions = new String[exclusions.length];
            for (int i = 0; i < exclusions.length; i++) {
                // Quotes are doubled so each exclusion stays inside its literal. Joining with
                // "','" and wrapping in quotes turns {"a","b"} into NOT IN ('a','b').
                escapedExclusions[i] = exclusions[i] != null ? exclusions[i].replace("'", "''") : null;
            }
            final String joinedExclusion = TextUtils.join("','", escapedExclusions);
            whereClause += " AND event_type.details_display_type NOT IN ('" + joinedExclusion + "')";
        }

        // Build the table
        return Search.buildQuery(c, searchTable, searchQuery, mainColumnString, joins, whereClause, "event_type.serial",
                "");
    }

    /**
     * Generates a {@link SqlCursorLoader} for searching venues
     *
     * @param c           the context
     * @param searchQuery the search query
     * @return the cursor loader
     */
    public static SqlCursorLoader getVenueLoader(final Context c, final String joinClause, final String columns,
                                                 final String searchQuery) {
        // Same as the five-argument form, with the whats-on filter honored.
        return Search.getVenueLoader(c, joinClause, columns, searchQuery, true);
    }

    /**
     * Generates a {@link SqlCursorLoader} for searching venues
     *
     * @param c           the context
     * @param searchQuery the search query
     * @return the cursor loader
     */
    public static SqlCursorLoader getVenueLoader(final Context c, final String joinClause, final String columns,
                                                 final String searchQuery, final boolean honorWhatsOn) {
        String searchTable;
        final String mainColumnsString;
        final String joins;
        String whereClause;

        // Main columns data
        String mainColumnsPrefix = "venue.serial as _id";
        // The venue serial is always selected as _id, and caller columns follow it.
        if (!TextUtils.isEmpty(columns)) {
            mainColumnsPrefix = mainColumnsPrefix + "," + columns;
        }
        mainColumnsString = mainColumnsPrefix;

        // Search table
        searchTable = "venue";
        joins = joinClause;

        // Build the where and join clauses based off the filter
        whereClause = "";

        // Filter by whats on

        if (CONFIG.searchFilterShowWhatson() && honorWhatsOn
                && SqliteDB.columnExists(Database.getDatabase(), "venue", "show_whatson")) {
            // Applied only when the config enables it, the caller honors it, and the venue table
            // has a show_whatson column.
            whereClause += " AND " + "show_whatson" + " = 1";
        }

        // Build the table
        return Search.buildQuery(c, searchTable, searchQuery, mainColumnsString, joins, whereClause, null, "");
    }

}
