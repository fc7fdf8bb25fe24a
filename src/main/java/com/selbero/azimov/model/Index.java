/*
 * Models one event_type row and the queries around it. An instance loads its name, picture, top
 * filter and favoritable flag lazily, through a static RowQuery that every instance shares. Static
 * and instance helpers build SQL for event types, their events, child types, categories, sponsors
 * and group names. Loader builders assemble an SqlQuery with positional arguments and hand it to
 * an SqlCursorLoader, so the caller runs the query. Scalar helpers query Database directly and log
 * errors, returning null or a default. Listing queries share one static Projection, built on first
 * use from CONFIG flags.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sqlcipher.SQLException;

/**
 * A Event type model.
 */
public class Index extends EventObj {

    // Event type columns
    public static Projection projection;

    // RowQuery
    private static RowQuery rowQuery;

    // Hydrated data
    private int topFilterRef;

    /**
     * Only the serial is stored here; the row fields are filled later by loadData, for example
     * through ensureLoaded in getTopFilterRef.
     */
    public Index(final long serial) {
        super(serial, "event_type");
    }

    @Override
    public String getType() {
        return "event_type";
    }

    @Override
    public String getTableName() {
        return "event_type";
    }

    @Override
    public String getPrefix() {
        return "et";
    }

    @Override
    public boolean isFeatured() {
        return true;
    }

    /**
     * The serial is aliased to _id, which Android cursor adapters need. group_name is read from
     * the link table, so any query using this projection must join
     * event_type_event_type_category_links; queryEventTypes and queryChildren both do.
     */
    private static void buildProjection(){
        Index.projection = new Projection(
                "event_type.serial _id",
                        "event_type.name",
                        "event_type.name_index",
                        "event_type.sort_order",
                        "event_type.subtitle",
                        "event_type.picture_url",
                        "event_type.display_style",
                        "event_type.details_display_type",
                        "event_type_event_type_category_links.group_name AS event_type_event_type_category_links__group_name");
        // Category (external)
        if (CONFIG.useIndexCategoryLinks()) {
            // The correlated subquery joins the names of all categories linked to the current row
            // into one comma-separated string, aliased event_type_category__name.
            Index.projection
                    .add("(SELECT GROUP_CONCAT(event_type_category.name, ', ') FROM event_type et LEFT JOIN event_type_category ON event_type_category.serial = event_type_event_type_category_links.event_type_category JOIN event_type_event_type_category_links ON et.serial = event_type_event_type_category_links.event_type WHERE et.serial = event_type.serial) event_type_category__name");
        }
        // Get the event count for the event type
        if (CONFIG.indexShowEventCount() && CONFIG.showEventCounts()) {
            // Counts the event links of each event type; the alias is quoted because it contains a
            // dot.
            Index.projection.add("(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) AS 'event_type.event_count'");
        }
    }
    /**
     * Returns the projection
     */
    public static Projection getProjection() {
        // The projection is cached in a static field, so the CONFIG flags are read only on the
        // first build in a process.
        if (Index.projection == null) {
            buildProjection();
        }

        // This is the cached instance itself, not a copy, so anything added below stays in
        // Index.projection for every later caller.
        final Projection projection = Index.projection;

        // Checked on every call, so the column appears only on databases whose event_type table
        // has it.
        if (SqliteDB.fieldExists("event_type", "event_type.top_right_image_url")) {
            projection.add("event_type.top_right_image_url");
        }
        return projection;
    }


    /**
     * Return a unique list of group names
     *
     * @return null when no such group names exists
     */
    public static String[] groupNames() {
        Cursor cur = null;
        try {
            // A NULL group_name is shown as the SEMANTICS default name. GROUP BY uses the raw
            // column, so all NULL rows collapse into one entry. The inner joins keep only types
            // with at least one link to an existing category, and the result is ordered by
            // category sort_order, then by group name.
            final String query = "SELECT IFNULL(etetcl.group_name,'" + SEMANTICS.getDefaultIndexGroupName() + "') FROM event_type et " +
                    "JOIN event_type_event_type_category_links etetcl ON etetcl.event_type = et.serial " +
                    "JOIN event_type_category etc ON etc.serial = etetcl.event_type_category " +
                    "GROUP BY etetcl.group_name ORDER BY etc.sort_order, etetcl.group_name";

            cur = Database.getDatabase().rawQueryWithArgs(query, null);
            // The array is sized from getCount; with no rows the method returns null, never an
            // empty array.
            if (cur != null && cur.getCount() > 0) {
                final String[] groupNames = new String[cur.getCount()];
                int i = 0;
                while (cur.moveToNext()) {
                    groupNames[i] = cur.getString(0);
                    i += 1;
                }

                return groupNames;
            }

            return null;
        } catch (final Throwable t) {
            Log.error("Index.groupNames()", t.toString());
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }

        return null;
    }

    @Override
    public void onPrepare(final Context context) {
        IndexFavorites.deactivate(this);
    }

    @Override
    public void onPause(final Context context) {
        IndexFavorites.setFavorite(this);
    }

    /**
     * The RowQuery is static and built once, so every later instance reuses it; the column order
     * in its SQL fixes the cursor indexes used in readRow.
     */
    private void prepareRowQuery() {
        if (rowQuery != null) {
            return;
        }

        rowQuery = new RowQuery(
                "SELECT et.name, et.picture_url, et.top_filter_ref, "
                + SqliteDB.aliasColumn("event_type", "favoritable", "1", "et.favoritable")
                + " FROM event_type AS et WHERE et.serial = ?1") {

            @Override
            protected void readRow(final DataObject o, final Cursor cursor) throws SQLException {
                final Index index = (Index) o;
                index.name = cursor.getString(0);
                // The picture goes to pictureBig and is null when absent; getPictureUrl reads an
                // extension value instead of this field.
                index.pictureBig = SqliteDB.getStringOrDefault(cursor, 1, null);
                index.topFilterRef = cursor.getInt(2);
                // enabled is true only when the favoritable value is exactly 1.
                index.enabled = (cursor.getInt(3) == 1);
            }
        };
    }

    @Override
    protected void loadData() {
        prepareRowQuery();
        // prepareRowQuery must run first, because rowQuery stays null until it is built.
        rowQuery.hydrate(this);
    }

    public static String getOriginalSerial(final long serial) {
        // Looks up original_serial for the given serial, returning null when there is no row.
        return com.selbero.azimov.model.DataObject.getStringForTable("SELECT original_serial FROM event_type WHERE serial = '" + serial + "'", null);
    }

    public static long getSerialByName(final String name) {
        // Passes the name as the original value to look up in event_type.
        return com.selbero.azimov.model.DataObject.findSerialByOriginal("event_type", name);
    }

    @Deprecated
    public Cursor getCategories() {
        try {
            final String selection = "SELECT DISTINCT event_type_category as _id FROM event_type_event_type_category_links where event_type = ?1";
            return Database.getDatabase().rawQueryWithArgs(selection, new String[]{
                String.valueOf(getSerial())
            });
        } catch (Throwable t) {
            Log.error("Index.categories()", t.toString());
            return null;
        }
    }

    /**
     * Return the category id for this event type
     */
    public int getCategoryRef() {
        // Falls back to 0 when the value is missing.
        return getIntegerValue("event_type_category_ref", 0);
    }

    /**
     * returns the serial of the first event for this event type or -1 if not found
     */
    public long getFirstEventSerial() {
        // First tries events that name this type in their own event_type column; -1 means no row.
        long eventSerial = DataObject.getDoubleByQuery("SELECT serial FROM event WHERE event_type=" + getSerial(), -1L);

        // A result of 0 or -1 falls back to the link table, taking the earliest event by
        // time_start. Example: no direct match gives -1, the linked events start at 10:00 (serial
        // 57) and 09:00 (serial 42), so 42 is returned. If both lookups fail, the result stays -1.
        eventSerial = (eventSerial == 0L || eventSerial == -1L) ? DataObject.getDoubleByQuery("SELECT DISTINCT event.serial FROM event JOIN event_event_type_links AS link ON link.event = event.serial WHERE link.event_type = " + getSerial() + " ORDER BY event.time_start ASC LIMIT 1", -1L) : eventSerial;

        return eventSerial;
    }

    public int getTopFilterRef() {
        // Loads the row first, because topFilterRef is filled only by readRow.
        ensureLoaded();
        return topFilterRef;
    }

    /**
     * Return the venue ref or the ref for single venue (default)
     */
    public int getVenueRefOrSingle() {
        // A stored venue_ref wins. Otherwise, if all events of this type share exactly one
        // distinct venue, that venue is used. Example: venues 4 and 4 give a count of 1 and return
        // 4, while venues 4 and 9 give 2 and keep -1. Only events that carry event_type directly
        // are counted, not linked ones.
        final Index index = this;
        int venueRef = index.getIntegerValue("venue_ref", -1);

        if (venueRef == -1) {
            final int numUniqueVenue = Database.getDatabase()
                    .queryInteger("event", "count(distinct venue)", "event_type= ?1", new String[]{String.valueOf(index.serial)}, "event_type", null, null, 0);

            if (numUniqueVenue == 1) {
                venueRef = Database.getDatabase()
                        .queryInteger("event", "venue", "event_type = ?", new String[]{String.valueOf(index.serial)}, null, null, null, -1);
            }
        }

        return venueRef;
    }

    public int getVenueRef() {
        final Index index = this;
        return index.getIntegerValue("venue_ref", -1);
    }

    /**
     * Selects the events linked to this type. GROUP BY yields one row per event even when several
     * joins match, and the rows are ordered by start time.
     */
    public final SqlCursorLoader eventsLoader(Context context) {
        final SqlQuery query = new SqlQuery();

        // The Allowed table is optional; when it exists it adds the allowed column and a
        // visibility filter.
        final boolean allowedTableExists = SqliteDB.tableExists(Database.getDatabase(), "Allowed");

        query.appendSql(
                "SELECT DISTINCT "
                + Event.getProjection().joinNames()
                + (allowedTableExists ? ", allowed" : "")
                + " FROM event");

        query.appendSql(" JOIN event_event_type_links ON event_event_type_links.event = event.serial");
        query.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        query.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // With category colors on, the joins are inner unless uncategorized events are included.
        // Inner joins drop any event that has no category with a non-empty background_color; LEFT
        // keeps such events.
        if (CONFIG.useEventCategoryColors() && SqliteDB.fieldExists(Database.getDatabase(), "event_category", "background_color")) {

            if (CONFIG.includeUncategorizedEvents()) {
                query.appendSql(" LEFT");
            }

            query.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

            if (CONFIG.includeUncategorizedEvents()) {
                query.appendSql(" LEFT");
            }

            query.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        if (allowedTableExists) {
            query.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        query.appendSql(" WHERE event_event_type_links.event_type = ?");

        if (allowedTableExists) {
            // Hides events marked invisible. A NULL allowed means there is no Allowed row, and the
            // event stays.
            query.appendSql(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        query.appendSql(" GROUP BY event.serial");
        query.appendSql(" ORDER BY event.time_start");

        // This is the only bound argument and matches the single ? in the WHERE clause.
        query.addArg(Long.toString(getSerial()));

        return new SqlCursorLoader(context, query);
    }

    /**
     * Return the category of the style with a background color
     */
    public IndexCategory getCategoryWithColor(final Context context) {
        try {
            // Returns the first category linked to this type whose background_color is not NULL,
            // or null when there is none or the query fails.
            final Cursor cursor = Database.getDatabase().rawQueryWithArgs("SELECT event_type_category.serial FROM event_type_category JOIN event_type_event_type_category_links ON event_type_category = event_type_category.serial WHERE event_type = ?1 AND event_type_category.background_color IS NOT NULL LIMIT 1",
                    new String[]{String.valueOf(getSerial())});

            IndexCategory category = null;
            if (cursor.moveToFirst()) {
                category = new IndexCategory(cursor.getInt(0));
            }

            cursor.close();

            return category;
        } catch (Throwable t) {
            Log.error("Index.getCategoryWithColor()", t.toString());
        }

        return null;
    }

    /**
     * Return a loader with all the children of the event type
     */
    public SqlCursorLoader getChildTypes(final Context context) {
        return queryChildren(context, false);
    }

    /**
     * Return a loader with all child types for this index, sorted by category.
     */
    public SqlCursorLoader getChildTypesWithCategories(final Context context) {
        return queryChildren(context, true);
    }

    /**
     * Returns a loader for the sponsors of this event type, or null when sponsors are not linked to event types
     */
    public SqlCursorLoader sponsorLoader(final Context context) {
        // Returns null when the database has no sponsor_event_type_links table; otherwise it lists
        // each sponsor linked to this type once.
        if (SqliteDB.tableExists(Database.getDatabase(), "sponsor_event_type_links")) {
            return new SqlCursorLoader(context, Database.getDatabase().getDatabase(),
                    "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url " +
                    " FROM sponsor_event_type_links as link " +
                    "JOIN sponsor ON link.sponsor = sponsor.serial " +
                    " WHERE link.event_type = ?1",
                    new String[]{String.valueOf(getSerial())});
        }

        return null;
    }

    @Override
    public boolean isHidden() {
        // returns whether the index is favorited
        return IndexFavorites.isFavorite(Controller.getAppContext(), this.serial);
    }

    @Override
    public String getPictureUrl() {
        // Reads the picture_big_url extension value, not the pictureBig field that readRow fills.
        return getExtensionValue("picture_big_url");
    }

    @Override
    protected String replaceColumnPlaceholder(String s, final Map<String, String> parts, final String match, final String content, final String table, final String column, final boolean escapeInsteadOfStrip) {
        // Placeholders for the event table are resolved against this type's first event. If
        // getFirstEventSerial finds none (0 or less), the superclass handles the placeholder.
        if (table.equals("event")) {
            final long firstEventSerial = getFirstEventSerial();
            if (firstEventSerial > 0L) {
                final Event firstEvent = new Event(firstEventSerial);
                String replace = firstEvent.getExtensionValue(column);
                if (parts != null) {
                    // parts maps a placeholder's content to a regex whose matches are removed from
                    // the value before any escaping.
                    final String transform = parts.get(content);
                    if (!TextUtils.isEmpty(transform)) {
                        replace = replace.replaceAll(transform, "");
                    }
                }
                if (escapeInsteadOfStrip) {
                    try {
                        // URL-encodes with UTF-8 when escaping is asked for. If the charset is
                        // rejected, the unencoded value is still used.
                        replace = URLEncoder.encode(replace, "UTF-8");
                    } catch (final UnsupportedEncodingException ex) {
                        Log.info("Index", "parseMatch", ex);
                    }
                }
                // Replaces every literal occurrence of the whole match in s.
                s = s.replace(match, replace);
                return s;
            }
        }
        return super.replaceColumnPlaceholder(s, parts, match, content, table, column, escapeInsteadOfStrip);
    }

    @Override
    public int getSectionCount(final Context context, final int eventCounts) {
        // The section count comes from IndexFavorites, fed with this type and the given event
        // count.
        return IndexFavorites.cycleState(context, this, eventCounts);
    }

    /**
     * Returns the loader for the event types of a category and top filter
     *
     * Expects argument 0 (top level category)
     * Expects argument 1 (top filter)
     *
     * @param orderBy event type columns to order by
     */
    public static SqlCursorLoader queryEventTypes(final Context context, final long parentTypeId, final long topFilterId, final boolean allChildLevels, final String... orderBy) {
        // Two layouts are supported. With category links, parentTypeId -1 means no category
        // restriction; otherwise the type must link to the parent category or, when allChildLevels
        // is set, to one of its descendants. Without category links, descendants come from
        // event_type_category_closure. Arguments are added in the order their ? markers appear:
        // parent first, then top filter.
        final SqlQuery query = new SqlQuery();

        query.appendSql("SELECT DISTINCT " + getProjection().joinNames() + " FROM event_type");

        if (CONFIG.useIndexCategoryLinks()) {
            if (parentTypeId == -1) {
                query.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
                query.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
            } else {
                // The parent category id is the first bound argument, added after the joins are
                // built.
                query.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=?");

                final int maxChildLevel = allChildLevels ? CONFIG.indexCategoriesLevels() : 0;

                // Each level joins the children of the level before it. Example: with
                // indexCategoriesLevels 2, event_type_category_0 holds the parent's children and
                // event_type_category_1 their children. The link join then accepts the parent, _0
                // or _1.
                for (int childLevel = 0; childLevel < maxChildLevel; childLevel++) {
                    query.appendSql(" LEFT JOIN event_type_category AS event_type_category_" + childLevel + " ON event_type_category_" + childLevel + ".parent_ref=");

                    if (childLevel == 0) {
                        query.appendSql("event_type_category.serial");
                    } else {
                        query.appendSql("event_type_category_" + (childLevel - 1) + ".serial");
                    }
                }

                query.appendSql(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type AND (event_type_event_type_category_links.event_type_category=event_type_category.serial");

                for (int childLevel = 0; childLevel < maxChildLevel; childLevel++) {
                    query.appendSql(" OR event_type_event_type_category_links.event_type_category=event_type_category_" + childLevel + ".serial");
                }

                query.appendSql(")");

                query.addArg(String.valueOf(parentTypeId));
            }

            // WHERE 1 lets each optional condition start with AND.
            query.appendSql(" WHERE 1");


            if (topFilterId != -1) {
                query.appendSql(" AND event_type.top_filter_ref = ?");
                query.addArg(String.valueOf(topFilterId));
            }
        } else {
            // Here the parent is always bound, so -1 matches only rows of the closure table whose
            // parent_ref is -1.
            query.appendSql(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type JOIN event_type_category_closure ON event_type_event_type_category_links.event_type_category=event_type_category_closure.child_ref");
            query.appendSql(" WHERE event_type_category_closure.parent_ref = ?");
            query.addArg(String.valueOf(parentTypeId));

            if (topFilterId != -1) {
                query.appendSql(" AND event_type.top_filter_ref = ?");
                query.addArg(String.valueOf(topFilterId));
            }
        }

        query.appendSql(" GROUP BY event_type.serial");

        query.appendSql(ArrayUtil.join(" ORDER BY", " event_type.", ",", "", orderBy));

        return new SqlCursorLoader(context, query);
    }

    /**
     * Child types come from event_type_event_type_links, with this type as parent. The category
     * joins are LEFT, so children without a category stay listed, and GROUP BY collapses the extra
     * rows from several category links.
     */
    public SqlCursorLoader queryChildren(Context context, boolean sortByCategory) {
        final SqlQuery query = new SqlQuery();

        // Reads the projection through getProjection(), which builds it on first use.
        query.appendSql("SELECT DISTINCT " + getProjection().joinNames() + " FROM event_type");
        query.appendSql(" JOIN event_type_event_type_links ON event_type.serial=event_type_event_type_links.event_type_child");
        query.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        query.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        query.appendSql(" WHERE event_type_event_type_links.event_type_parent = ? ");
        query.appendSql(" GROUP BY event_type.serial");
        query.appendSql(" ORDER BY ");
        if (sortByCategory) {
            // Ends with a comma because the type columns below always follow.
            query.appendSql("event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, ");
        }
        // NOCASE makes the name ordering ignore letter case.
        query.appendSql("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

        query.addArg(Long.toString(getSerial()));

        return new SqlCursorLoader(context, query);
    }

    @Override
    public String getTypeLabel() {
        return "/index";
    }
}
