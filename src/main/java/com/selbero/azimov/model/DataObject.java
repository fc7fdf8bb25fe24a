/*
 * Base class for model items stored as rows in an SQLCipher database and identified by a numeric
 * serial; subclasses supply the table name, prefix, type and a loadData hook. Getters such as
 * name(), getPictureUrl() and isEnabled() call ensureLoaded, which runs loadData once per instance
 * until resetLoaded clears the flag. Static factories turn type codes, URL paths and table names
 * into concrete subclasses, and static helpers run single-value queries against the shared
 * Database. replaceTokens fills {:locator:} placeholders in text through replaceMatch, which looks
 * in this row's columns, related tables, the name, the event date or data_extensions rows. Other
 * helpers build SQL for discover feeds and for category, parent and child cursor loaders.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Provides a common access to shared methods and functionality to model base
 * items
 *
 */
public abstract class DataObject {

    /**
     * Loads one row into an existing object. Subclasses supply the SQL and readRow; the default
     * argument list binds only the serial, so the SQL must have exactly one placeholder unless
     * getQueryArgs is overridden.
     */
    protected static abstract class RowQuery extends Query {
        protected RowQuery(final String sql) {
            super(sql);
        }

        /**
         * Returns a single positional argument, the object's serial as text, e.g. serial 42 gives
         * {"42"}.
         */
        protected String[] getQueryArgs(final DataObject obj) {
            return new String[] {
                Long.toString(obj.getSerial())
            };
        }

        /**
         * Only the first row is read, so an empty result leaves the object unchanged. With no open
         * database it returns without logging, and any Throwable from the query or readRow is
         * logged rather than thrown.
         */
        public void hydrate(final DataObject obj) {
            final SQLiteDatabase db = getDatabase();
            if (db == null) {
                return;
            }

            // try-with-resources closes the cursor even when readRow throws.
            try (final Cursor cursor = db.rawQuery(sql, getQueryArgs(obj))) {
                if (cursor != null && cursor.moveToFirst()) {
                    readRow(obj, cursor);
                }
            } catch (final Throwable t) {
                Log.infoFor(this, describeError(obj), t);
            }
        }

        /**
         * Called only after the cursor is on its first row; copies columns from the cursor into
         * the object's fields.
         */
        protected abstract void readRow(final DataObject object, final Cursor cursor) throws SQLException;

        /**
         * Returns null when Database has no open instance, which hydrate treats as nothing to
         * load.
         */
        protected SQLiteDatabase getDatabase() {
            final SqliteDB dbi = Database.getDatabase();
            return dbi != null ? dbi.getDatabase() : null;
        }

        /**
         * Used as the log message when hydrate fails, e.g. "hydrate( 42 )".
         */
        protected String describeError(final DataObject obj) {
            return "hydrate( " + obj.getSerial() + " )";
        }
    }

    /**
     * Holds an immutable SQL string that subclasses run with their own arguments.
     */
    static class Query {
        protected final String sql;

        Query(final String sql) {
            this.sql = sql;
        }
    }

    /**
     * Lazy-load flag used by ensureLoaded. It stays package-private so resetLoaded and
     * ensureLoaded are the intended ways to change it.
     */
    boolean loaded = false;
    /**
     * -1 marks an object that has no database row yet; the factory methods and the public
     * constructor set a real serial.
     */
    protected long serial = -1;

    protected String name;
    protected String picture;
    protected String pictureBig;

    protected boolean enabled = true;

    /**
     * Cached by getOriginalSerial; a null or empty value is read from the original_serial column
     * again on every call.
     */
    protected String originalSerial;

    /**
     * Leaves serial at -1 and loaded false, so the first getter call runs loadData.
     */
    protected DataObject() {
        super();
        this.loaded = false;
        this.serial = -1;
    }

    public DataObject(long _serial) {
        super();
        this.serial = _serial;
    }

    public long getSerial() {
        return this.serial;
    }

    /**
     * Reads the subtitle column of this object's own row and returns an empty string when there is
     * no value.
     */
    public String getSubtitle() {
        return this.getStringOrDefault("subtitle", "");
    }

    public abstract String getTableName();

    public String getPrefix() {
        return "do";
    }

    /**
     * A null result, from a missing database or from the query, gives defVal; an empty string
     * gives nullString. For example, with defVal "x" and nullString "-", a row holding "" returns
     * "-" and no row returns "x".
     */
    @Deprecated
    public static String getStringFromDb(final String query, final String defVal, final String nullString) {
        String ret = null;
        final SqliteDB dbi = Database.getDatabase();
        if (dbi != null) {
            ret = dbi.queryString(query);
        }
        final String result = ret == null ? defVal : ret.equals("") ? nullString : ret;
        return result;
    }

    /**
     * The first argument is passed through as the full SQL query and the second as the default; an
     * empty result becomes "".
     */
    @Deprecated
    public static String getStringForTable(final String field, final String string) {
        return getStringFromDb(field, string, "");
    }

    /**
     * Despite the name it returns a long: the double result is truncated by longValue, e.g. 12.9
     * becomes 12. The second parameter is the default used when there is no database or no result.
     */
    public static long getDoubleByQuery(final String query, final long string) {
        long ret = string;
        final SqliteDB dbi = Database.getDatabase();
        Double dret = null;
        if (dbi != null) {
            dret = dbi.queryDouble(query);
        }
        if (dret != null) {
            ret = dret.longValue();
        }
        return ret;
    }

    /**
     * Returns -1 when either argument is null or when the type is not one of the four listed
     * names.
     */
    public static long findSerialByOriginal(final String type, final String original_serial) {
        long serial = -1;
        if (type != null && original_serial != null) {
            String tableName = null;
            // The switch limits the table name concatenated into the SQL to four fixed literals;
            // any other type leaves tableName null and no query runs.
            switch (type) {
                case "event":
                    tableName = "event";
                    break;
                case "event_type":
                    tableName = "event_type";
                    break;
                case "venue":
                    tableName = "venue";
                    break;
                case "attendee":
                    tableName = "attendee";
                    break;
            }
            if (tableName != null) {
                // quotes are doubled so the value stays inside the SQL string literal
                serial = getDoubleByQuery("SELECT serial FROM " + tableName + " WHERE original_serial = '"
                    + original_serial.replace("'", "''") + "'", -1);
            }
        }
        return serial;
    }

    /**
     * Strips every slash first, so "/venue/" and "venue" both match. Each case delegates to the
     * subclass lookup for that value. Unknown types return -1, and a null type throws because the
     * string is dereferenced.
     */
    public static long getIdForType(final String type, final String value) {
        final String pathType = type.replace("/", "");
        long id = -1;
        switch (pathType) {
            case "event":
                id = Event.getIdFromSerial(value);
                break;
            case "attendee":
            case "messages":
                id = Attendee.findSerial(value);
                break;
            case "venue":
                id = Venue.serialByKey(value);
                break;
            case "event_type":
            case "index":
                id = Index.getSerialByName(value);
                break;
            case "meeting":
                id = Meeting.findIdByOriginalId(value);
                break;
        }
        return id;
    }

    /**
     * The short codes match the table aliases used by columnExpression and getDiscoverLinks (e,
     * et, v, ad). An unknown code is logged and returns null; a null code throws in the string
     * switch.
     */
    public static DataObject fromTypeCode(final String type, final long id) {
        DataObject ret;
        switch (type) {
            case "e":
                ret = new Event(id);
                break;
            case "et":
                ret = new Index(id);
                break;
            case "v":
                ret = new Venue(id);
                break;
            case "a":
                ret = new Attendee(id);
                break;
            case "ad":
                ret = new AdOld(id);
                break;
            default:
                ret = null;
                Log.info("DataObject", "Object type unknown: " + type);
                break;
        }
        return ret;
    }

    /**
     * Maps table names to subclasses with the given serial and returns null for any other table.
     * For advertising_banners the id is narrowed to int before it reaches the AdOld constructor.
     */
    public static DataObject objectForTable(final String tableName, final long id) {
        DataObject ret;
        switch (tableName) {
            case "event":
                ret = new Event(id);
                break;
            case "event_type":
                ret = new Index(id);
                break;
            case "venue":
                ret = new Venue(id);
                break;
            case "attendee":
                ret = new Attendee(id);
                break;
            case "advertising_banners":
                ret = new AdOld((int) id);
                break;
            default:
                ret = null;
        }

        return ret;
    }

    /**
     * Slashes are removed as in getIdForType. Singular paths build items, while plural and
     * *_category paths build the matching category classes; for example "events" gives
     * EventCategory but "event" gives Event. Unknown paths return null.
     */
    public static DataObject fromPath(final String path, final long id) {
        final String pathType = path.replace("/", "");
        DataObject ret;
        switch (pathType) {
            case "event":
                ret = new Event(id);
                break;
            case "index":
            case "event_type":
                ret = new Index(id);
                break;
            case "attendee":
            case "messages":
                ret = new Attendee(id);
                break;
            case "venue":
                ret = new Venue(id);
                break;
            case "events":
            case "event_category":
            case "event_categories":
                ret = new EventCategory(id);
                break;
            case "venues":
            case "venue_category":
            case "venue_categories":
                ret = new VenueCategory(id);
                break;
            case "meeting":
                ret = new Meeting(id);
                break;
            case "indexes":
            case "index_category":
            case "index_categories":
                ret = new IndexCategory(id);
                break;
            default:
                ret = null;
        }
        return ret;
    }

    public String getSerialString() {
        return String.valueOf(this.serial);
    }

    /**
     * Uses the cached value when it is non-empty; otherwise it queries the original_serial column
     * and caches whatever comes back, including null.
     */
    public String getOriginalSerial() {
        if (TextUtils.isEmpty(this.originalSerial)) {
            this.originalSerial = this.getExtensionValue("original_serial");
        }
        return this.originalSerial;
    }

    /**
     * Builds one SELECT-list expression over the aliases ad, e, et and v from getDiscoverLinks.
     * There, at most one of those LEFT JOINs matches each row, so the COALESCE picks the joined
     * table's value. For example, "serial" gives "COALESCE(ad.serial, e.serial, et.serial,
     * v.serial) serial".
     */
    static public String columnExpression(final String name) {
        final String result;
        switch (name) {
            // The order prefers the ad image, then each table's big picture over its small one;
            // coalesceColumns also skips empty strings, not just NULLs.
            case "picture_url":
                // coalesce each individual column
                result = coalesceColumns("ad.picture_url",
                    "e.picture_big_url",
                    "e.picture_url",
                    "et.picture_big_url",
                    "et.picture_url",
                    "v.picture_big_url",
                    "v.picture_url")
                    + " " + name;
                break;
            case "name":
                result = coalesceColumns("ad.text",
                    "e.name",
                    "et.name",
                    "v.name")
                    + " " + name;
                break;
            // Each branch is a scalar subquery returning the first videos data extension for
            // whichever table joined; a table that did not join yields NULL from its subquery.
            case "video_link":
                result = "COALESCE((" + buildDataExtensionValueQuery("videos", "e.serial", "e") + "),"
                    + "(" + buildDataExtensionValueQuery("videos", "et.serial", "et") + ")," +
                    "(" + buildDataExtensionValueQuery("videos", "v.serial", "v") + ")) AS " + name;
                break;
            case "music_link":
                result = "COALESCE((" + buildDataExtensionValueQuery("music", "e.serial", "e") + "),"
                    + "(" + buildDataExtensionValueQuery("music", "et.serial", "et") + ")," +
                    "(" + buildDataExtensionValueQuery("music", "v.serial", "v") + ")) AS " + name;
                break;
            case "left_image_url":
                // Only events carry this column, so there is no COALESCE; getDiscoverLinks adds it
                // only when the column exists.
                result = "e.left_image_url " + name;
                break;
            default:
                // Plain COALESCE treats only NULL as missing, so here an empty string from ad wins
                // over a value in e.
                result = "COALESCE(ad." + name + ", e." + name + ", et." + name + ", v." + name + ") " + name;

        }
        return result;
    }

    /**
     * Folds the columns left to right, turning an empty string into NULL before falling through.
     * Trace for (a, b): after a the result is "a"; after b it is "COALESCE( CASE a WHEN '' THEN
     * null ELSE a END, b )". A third column wraps that whole string again. The last column is
     * never checked for empty, and no columns gives "".
     */
    static private String coalesceColumns(final String ... columns){
        String result = "";
        if (columns.length == 1){
            result = columns[0];
        }else if (columns.length > 1){
            for(final String column : columns)   {
                result = result.equals("") ? column : "COALESCE( CASE " + result + " WHEN '' THEN null ELSE " + result + " END, " + column + " )";
            }
        }
        return result;
    }

    /**
     * Wraps buildDataExtensionQuery in a loader bound to the application context rather than a
     * caller's context.
     */
    public SqlCursorLoader newDataExtensionLoader(final String key) {
        final SqlQuery loader = buildDataExtensionQuery(key);
        return new SqlCursorLoader(Controller.getAppContext(), loader);
    }

    /**
     * Build as extension query
     */
    protected SqlQuery buildDataExtensionQuery(final String key) {
        // Matches on table_name = getPrefix(), not getTableName(), and on serial_ref = this
        // serial. sort_order is aliased to _id for cursor adapters, and value sits at column index
        // 1, which getDataExtensionByKey reads.
        final SqlQuery loader = new SqlQuery();

        loader.appendSql("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM data_extensions WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");
        loader.addArg(key);
        loader.addArg(this.getPrefix());
        loader.addArg(Long.toString(this.getSerial()));
        return loader;
    }

    /**
     * Resolves one token's locator and returns res with every copy of match replaced. The order
     * is: a two-part "table.column", a column of this object's table, "name",
     * "start_time_display", then a data_extensions key. When nothing resolves, res is returned
     * unchanged, so the token stays in the text.
     */
    protected String replaceMatch(final Context context, final String res, final Map<String, String> replace, final String match,
        String locator, final boolean urlEncode) {
        String matchValue = "";
        // Splits off a literal fallback, e.g. "event_type.speaker|Guest" gives
        // ["event_type.speaker", "Guest"]. Only the first part is looked up.
        final String[] recurseChecker = locator.split("\\|");
        // Remove the recurse detector from the actual lookup
        locator = recurseChecker[0];

        // If the link to replace is with this object remove the namespace reference
        if (locator.startsWith(this.getPrefix() + ".")) {
            // Removes this object's own prefix, e.g. "do.name" becomes "name", so its own fields
            // resolve as plain columns instead of as a table.column pair.
            locator = locator.replace(this.getPrefix() + ".", "");
        }

        String ret = res;
        // Only exactly two parts are handled, and "index" is treated as an alias for the
        // event_type table. Locators with more dots leave the text unchanged.
        if (locator.indexOf(".") != -1) {
            final String parts[] = locator.split("\\.");
            if (parts.length == 2) {
                String prefix = parts[0];
                if (prefix.equals("index")) {
                    prefix = "event_type";
                }
                ret = this.replaceColumnPlaceholder(res, replace, match, locator, prefix, parts[1], urlEncode);
            }
        } else {
            // A column of this object's own table wins over the later special cases. A null column
            // value becomes "", so the token is removed rather than kept.
            if (SqliteDB.fieldExists(this.getEventDatabase(), this.getTableName(), locator)) {
                matchValue = this.getExtensionValue(locator);
                if (matchValue == null) {
                    matchValue = "";
                }

                if (replace != null) {
                    final String replaceValue = replace.get(locator);
                    if (!TextUtils.isEmpty(replaceValue)) {
                        // The map value is used as a regular expression, and every match of it is
                        // deleted from the column value.
                        matchValue = matchValue.replaceAll(replaceValue, "");
                    }
                }

            } else if (locator.equals("name")) {
                // name() can trigger loadData. A null name is shown as the opted-out attendee name
                // from SEMANTICS.
                matchValue = this.name();
                if (matchValue == null) {
                    matchValue = SEMANTICS.optedOutAttendeeName();
                }
            } else if ("start_time_display".equals(locator)) {
                // Only Event provides a date string; for other types matchValue stays "" and the
                // token is erased.
                if (this instanceof Event) {
                    final Event ev = ((Event) this);
                    matchValue = ev.getDateString();
                }
            } else {
                // Can return null when no extension row exists, which leaves the token in place.
                matchValue = this.getDataExtensionByKey(locator);
            }

            if (matchValue != null) {
                if (urlEncode) {
                    try {

                        // Encodes the value so it can go into a URL-encoded body; UTF-8 is always
                        // supported, so the catch only logs.
                        matchValue = URLEncoder.encode(matchValue, "UTF-8");
                    } catch(final UnsupportedEncodingException e) {
                        Log.info("DataObject", "parseMatch", e);
                    }
                }

                // String.replace is literal and replaces every copy of this exact token in res,
                // not just the one found.
                ret = res.replace(match, matchValue);

            }
        }
        // If the result is empty and the locator has a fallback after "|",
        // return that fallback text as is, eg {:event_type.speaker|attendee.name:}
        if (TextUtils.isEmpty(ret)) {
            // Applies only when the whole result is empty. For example, a body of exactly
            // "{:subtitle|none:}" with an empty subtitle returns "none".
            if (recurseChecker.length >= 2) {
                ret = recurseChecker[1];
            }
        }

        return ret;
    }

    /**
     * Returns null for a null body. The matcher scans the original body, while replacements go
     * into res, so later matches still see the original token text. Each found token is resolved
     * through replaceMatch.
     */
    public String replaceTokens(final Context context, final String body, final Map<String, String> replace, final boolean urlEncode) {
        if (body == null) {
            return null;
        }
        String res = body;
        // The URL-encoded pattern matches {: and :} in percent-encoded form and allows only "word"
        // or "word.word", so "|" fallbacks work only in plain mode.
        final Pattern pattern = Pattern.compile(urlEncode ? "%7B%3A(\\w+\\.?\\w*)%3A%7D" : "\\{:(\\w+(?:[\\.\\|]\\w+)*[\\.\\|]?):\\}");
        final Matcher m = pattern.matcher(res);
        while (m.find()) {

            String match = m.group();
            // Strips the delimiters to get the locator, e.g. "{:event.name:}" gives "event.name".
            String locator = match.replace(urlEncode ? "%7B%3A" : "{:", "").replace(urlEncode ? "%3A%7D" : ":}", "");

            // "uid" is an alias for the serial column.
            if (locator.equals("uid")) {
                locator = "serial";
            }
            res = this.replaceMatch(context, res, replace, match, locator, urlEncode);
        }
        return res;
    }

    /**
     * Column value from this object's own row, or null when absent.
     */
    public String getExtensionValue(final String val) {
        return this.getStringOrDefault(val, null);
    }

    /**
     * Throws if a subclass's getType returns null; the base returns "DataObject".
     */
    public boolean isType(final String type) {
        return this.getType().equals(type);
    }

    /**
     * Uses the details_display_type column, falling back to this object's prefix.
     */
    public String getDetailsDisplayType() {
        return this.getStringOrDefault("details_display_type", this.getPrefix());
    }

    /**
     * True when UserData reports a count above zero for this type and serial.
     */
    public boolean isFavorite() {
        return getUserDataCount() > 0;
    }

    public int getUserDataCount() {
        return UserData.getFavoriteStatus(Controller.getInstance(), this.getType(), this.getSerial());
    }

    /**
     * Event types are split by substrings of the display type, with "et_speak" checked before
     * "et_exhib"; other event types get INDEX. Unlisted types get GENERIC.
     */
    public ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
        final ViewUtil.PLACEHOLDER_TYPE type;
        if (TextUtils.equals(this.getType(), "event")) {
            type = ViewUtil.PLACEHOLDER_TYPE.EVENT;
        } else if (TextUtils.equals(this.getType(), "event_type")) {
            final String displayType = this.getDetailsDisplayType();
            if (displayType.contains("et_speak")) {
                type = ViewUtil.PLACEHOLDER_TYPE.SPEAKER;
            } else if (displayType.contains("et_exhib")) {
                type = ViewUtil.PLACEHOLDER_TYPE.EXHIBITOR;
            } else {
                type = ViewUtil.PLACEHOLDER_TYPE.INDEX;
            }
        } else if (TextUtils.equals(this.getType(), "venue")) {
            type = ViewUtil.PLACEHOLDER_TYPE.VENUE;
        } else {
            type = ViewUtil.PLACEHOLDER_TYPE.GENERIC;
        }
        return type;
    }

    public String getType() {
        return "DataObject";
    }

    public String getTypeLabel() {
        return "";
    }

    /**
     * Triggers the one-time loadData before returning the cached field.
     */
    public String name() {
        this.ensureLoaded();
        return name;
    }

    public String getPictureUrl() {
        this.ensureLoaded();
        return picture;
    }
    public String getPictureBigUrl() {
        this.ensureLoaded();
        return pictureBig;
    }

    public int getSectionCount(final Context context, final int section) {
        return 0;
    }

    public void onPrepare(final Context context) {

    }

    public void onPause(final Context context) {

    }

    /**
     * The flag is set before loadData runs, so getters called inside loadData do not start it
     * again. If loadData throws, the flag stays set and later calls do not retry.
     */
    protected void ensureLoaded() {
        if (!this.loaded) {
            this.loaded = true;
            this.loadData();
        }
    }

    /**
     * The next lazy getter will run loadData again.
     */
    public void resetLoaded() {
        this.loaded = false;
    }

    protected abstract void loadData();

    public boolean isFeatured() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isEnabled() {
        this.ensureLoaded();
        return this.enabled;
    }

    /**
     * Replaces the navigation shown and updates the view
     */
    public void openInNavigation() {
        // Posts a ReplaceInfo on the event bus; whichever subscriber listens for it performs the
        // navigation change.
        final Nav nav = new Nav(this);
        BusProvider.post(new ReplaceInfo(nav));
    }

    /**
     * Reads one column of this object's row, keyed by the current serial.
     */
    public String getStringOrDefault(final String key, final String def) {
        return getStringFromTable(key, def, this.getTableName(), this.serial);
    }

    /**
     * def goes both to queryString and to the null fallback, so a missing database or a null
     * result both yield def.
     */
    public String getStringFromTable(final String key, final String def, final String table, final long serial) {
        String ret = null;
        final SqliteDB dbi = this.getEventDatabase();
        if (dbi != null) {
            ret = dbi.queryString(table, key, "serial = ?", new String[] {
                String.valueOf(serial)
            }, null, null, null, def);
        }
        final String result = ret == null ? def : ret;
        return result;
    }

    /**
     * Without a database it returns def, which may be null.
     */
    public Integer getIntegerValue(final String key, final Integer def) {
        final SqliteDB dbi = this.getEventDatabase();
        if (dbi != null) {
            return dbi.queryInteger(this.getTableName(), key, "serial = ?", new String[] { String.valueOf(this.serial) },
                null, null, null, def);
        }
        return def;
    }

    /**
     * Same lookup as getIntegerValue, but with a primitive default, so the result is never null.
     */
    public long getLongValue(final String key, final long def) {
        long ret = def;
        final SqliteDB dbi = this.getEventDatabase();
        if (dbi != null) {
            ret = dbi.queryLong(this.getTableName(), key, "serial = ?", new String[] { String.valueOf(this.serial) },
                null, null, null, def);
        }
        return ret;
    }

    /**
     * The key argument is passed through as a full SQL query, and an empty result maps to "".
     */
    public String getStringValue(final String key, final String def) {
        return getStringValueOrDefault(key, def, "");
    }

    /**
     * Same as the static getStringFromDb, but uses getEventDatabase, which subclasses can
     * override.
     */
    public String getStringValueOrDefault(final String query, final String defVal, final String nullString) {
        String ret = null;
        final SqliteDB dbi = this.getEventDatabase();
        if (dbi != null) {
            ret = dbi.queryString(query);
        }
        final String result = ret == null ? defVal : ret.equals("") ? nullString : ret;
        return result;
    }

    /**
     * Returns defVal, which may itself be null, when there is no database or no result.
     */
    static Double getDoubleValue(final String query, final Double defVal) {
        final SqliteDB dbi = Database.getDatabase();
        Double ret = null;
        if (dbi != null) {
            ret = dbi.queryDouble(query);
        }
        final Double result = ret == null ? defVal : ret;
        return result;
    }

    /**
     * Truncates the double toward zero, e.g. 3.7 gives 3 and -3.7 gives -3.
     */
    static public int getIntValue(final String query, final int defVal) {
        final SqliteDB dbi = Database.getDatabase();
        Double dret = null;
        if (dbi != null) {
            dret = dbi.queryDouble(query);
        }
        final int result;
        if (dret != null) {
            result = dret.intValue();
        } else {
            result = defVal;
        }
        return result;
    }

    /**
     * A missing database counts as empty; otherwise the table is empty when count(*) is zero or
     * less.
     */
    static public boolean isTableEmpty(final String tableName) {
        boolean result = false;
        final SqliteDB dbi = Database.getDatabase();
        if (dbi != null) {
            result = dbi.queryInteger(tableName, "count(*)", null, null, null, null, null, 0) <= 0;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Single point through which instance queries get their database; subclasses can override it.
     */
    protected SqliteDB getEventDatabase() {
        return Database.getDatabase();
    }

    public boolean hasSerial() {
        // Reads this row's own serial column; the result is false when the lookup returns the -1
        // default.
        return this.getLongValue("serial", -1) != -1;
    }

    @Override
    public boolean equals(final Object o) {

        // Two objects are equal when they are the same class and have the same serial; loaded
        // state and other fields are ignored.
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final DataObject that = (DataObject) o;

        if (this.serial != that.serial) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the serial; the type name then spreads objects of
        // different classes with the same serial.
        int result = (int) this.serial;
        final String type = this.getType();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * Joins events, event types and banners into one feed with the same column layout, sorted by
     * discover_sort_order with random tie-breaking and capped at 250 rows. UNION also drops
     * identical rows. A query error is logged and returns null.
     */
    public static Cursor discoverObjects(final SqliteDB _db) {
        final String sql = "SELECT * FROM (" + buildDiscoverQuery("event", "e") + " UNION "
            + buildDiscoverQuery("event_type", "et") + " UNION "
            + buildDiscoverQuery("advertising_banners", null) + ") ORDER BY discover_sort_order, RANDOM() LIMIT 250";

        Cursor ret = null;
        try {
            ret = _db.rawQueryWithArgs(sql, (String[]) null);
        } catch (final SQLException e) {
            Log.info("DataObject", "EventObj.discoverObjects(topfilter_serial, db)", e);
            ret = null;
        }
        return ret;
    }

    /**
     * Builds a fixed ten-column SELECT so that the three parts of the UNION line up by position:
     * type code, serial, name, picture, video, music, discover_size, NULL, left_image_url or NULL,
     * then sort order.
     */
    private static String buildDiscoverQuery(final String table, final String prefix) {
        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT ");
        final List<String> fields = new ArrayList<>(9);
        // For advertising_banners the prefix is null, so string concatenation gives the literal
        // 'null' as the type code.
        fields.add("'" + prefix + "'");
        fields.add("t.serial");

        // name and picture_url could come from advertising_banner if the table is advertising_banners
        if (table.equals("advertising_banners")) {
            // Banners use text and picture_url in the name and picture positions and have no media
            // links.
            fields.add("t.text");
            fields.add("t.picture_url");
            fields.add("NULL");
            fields.add("NULL");
        } else {
            fields.add("t.name");
            fields.add("t.picture_big_url");
            fields.add("(" + buildDataExtensionValueQuery("videos", "t.serial", prefix) + ") AS video_link");
            fields.add("(" + buildDataExtensionValueQuery("music", "t.serial", prefix) + ") AS music_link");
        }

        fields.add("t.discover_size");
        fields.add("NULL");
        // Adds the left image only for events, and only when the column exists in this database;
        // otherwise it uses NULL to keep the column count.
        if (table.equals("event") && SqliteDB.fieldExists(Database.getDatabase(), "event", "left_image_url")) {
            fields.add("t.left_image_url");
        } else {
            fields.add("NULL");
        }
        // Rows without a sort order get 999999, so they come after ordered ones.
        fields.add("ifnull(t.discover_sort_order,999999) AS discover_sort_order");

        sql.append(TextUtils.join(",", fields));

        sql.append(" FROM ");
        sql.append(table);
        sql.append(" AS t");
        // top_filter is joined only for the tables that have top_filter_ref.
        if (!table.equals("advertising_banners")) {
            sql.append(" LEFT JOIN top_filter ON t.top_filter_ref = top_filter.serial");
        }
        sql.append(" WHERE t.discover_size >= 0");
        if (!table.equals("advertising_banners")) {
            // Events and event types appear only when they have a non-empty big picture; banners
            // are filtered only by discover_size.
            sql.append(" AND t.picture_big_url IS NOT NULL AND t.picture_big_url <> ''");
        }
        return sql.toString();
    }

    /**
     * Replaces a "table.column" placeholder with the column value when the table matches this object's type
     */
    protected String replaceColumnPlaceholder(final String res, final Map<String, String> highlight, final String match,
        final String locator, final String table, final String column, final boolean urlEncode) {
        // Replaces only when the table named in the token matches this object's own type;
        // otherwise, or when the value is empty, res is returned unchanged. The highlight map is
        // looked up by the full locator, e.g. "event.name", and its value is removed as a regular
        // expression.
        String ret = res;
        if ("event".equals(table) && this.isType("event") ||
            "venue".equals(table) && this.isType("venue") ||
            "event_type".equals(table) && this.isType("event_type")) {

            String value = this.getExtensionValue(column);
            if (Util.isNotEmpty(value)) {

                if (Util.isNotEmpty(highlight)) {
                    final String replaceValue = highlight.get(locator);
                    if (Util.isNotEmpty(replaceValue)) {
                        value = value.replaceAll(replaceValue, "");
                    }
                }

                if (urlEncode) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (final UnsupportedEncodingException e) {
                        Log.verbose("DataObject", "parseMatch: UnsupportedEncodingException when encoding column value.");
                    }
                }

                ret = res.replace(match, value);
            }
        }
        return ret;
    }

    /**
     * Helper for the subclasses to build their category loaders
     */
    public SqlCursorLoader createCategoryLoader(final Context context) {

        // Events use event category tables, event types use event type category tables, and every
        // other type falls back to the venue tables. num is how many objects in total link to each
        // category, counted through the second join on the same link table.
        final SqlQuery loader = new SqlQuery();
        String linkTableName = null, catTableName = null, object = null, linkColumn = null, detailTable = "";
        if (this.getType().equals("event")) {
            linkTableName = "event_event_category_links";
            catTableName = "event_category";
            object = "event";
            linkColumn = "event_category";
            detailTable = " AND cat.show_on_detail = 1";
        } else if (this.getType().equals("event_type")) {
            linkTableName = "event_type_event_type_category_links";
            catTableName = "event_type_category";
            object = "event_type";
            linkColumn = "event_type_category";
        } else {
            linkTableName = "venue_venue_category_links";
            catTableName = "venue_category";
            object = "venue";
            linkColumn = "venue_category";
        }

        // The show_on_detail filter is dropped for databases whose event_category table lacks that
        // column.
        if (this.getType().equals("event") && !SqliteDB.fieldExists("event_category", "show_on_detail")) {
            detailTable = "";
        }
        // ?1 is bound to this serial. For example, an event linked to a category that five events
        // share yields one row with num 5.
        final String sql = "SELECT DISTINCT cat.serial AS _id, count(all_links." + object + ") as num, " +
            "cat.name, cat.picture_url FROM " + linkTableName + " links " +
            "JOIN " + catTableName + " cat ON links."
            + linkColumn
            + " = cat.serial " +
            "LEFT JOIN " + linkTableName + " all_links ON " + "all_links." +
            linkColumn
            + " = cat.serial " +
            "WHERE " + "links." + object + " = ?1" + detailTable

            + " GROUP BY cat.serial " +
            " ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC";
        loader.appendSql(sql);
        loader.addArg(Long.toString(this.getSerial()));
        return new SqlCursorLoader(context, loader);
    }

    /**
     * Helper for the subclasses to build their parent loaders
     */
    public SqlCursorLoader createParentLoader(final Context context) {
        // Finds objects that list this one as a child in the parent-child link table. For events
        // it also joins venue and optionally category colour; for venues it returns the single
        // parent_ref as _id when it is above zero.
        final SqlQuery loader = new SqlQuery();
        loader.appendSql("SELECT DISTINCT ");
        if (this.getType().equals("event")) {
            loader.appendSql(Event.getProjection().joinNames());
            loader.appendSql(" FROM event");
            loader.appendSql(" JOIN event_event_links ON event_event_links.event_parent = event.serial");
            loader.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
            loader.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
            // With the category-color option on, the WHERE below keeps only parent events that
            // have a category with a background color, unless left joins are allowed.
            final boolean colorByCategories = CONFIG.enableCategoryColorInSchedule();
            if (colorByCategories) {
                if (CONFIG.categoryColorInScheduleAllowLeftJoin()) {
                    loader.appendSql(" LEFT");
                }
                loader.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
                if (CONFIG.categoryColorInScheduleAllowLeftJoin()) {
                    loader.appendSql(" LEFT");
                }
                loader.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
            }
            loader.appendSql(" WHERE event_event_links.event_child = ?");
            if (colorByCategories && !CONFIG.categoryColorInScheduleAllowLeftJoin()) {
                loader.appendSql(" AND main_event_category.background_color IS NOT NULL");
            }
            // GROUP BY keeps one row per parent event, since the category joins can multiply rows.
            loader.appendSql(" GROUP BY event.serial");
        } else if (this.getType().equals("event_type")) {
            loader.appendSql(Index.getProjection().joinNames());
            loader.appendSql(" FROM event_type");
            loader.appendSql(" JOIN event_type_event_type_links ON event_type_event_type_links.event_type_parent = event_type.serial");
            loader.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
            loader.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
            loader.appendSql(" WHERE event_type_event_type_links.event_type_child = ?");
            loader.appendSql(" GROUP BY event_type.serial");
            // Sorts by category, then group, then the event type's own sort order and its names
            // without regard to case.
            loader.appendSql(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
        } else if (this.getType().equals("venue")) {
            loader.appendSql("venue.parent_ref _id");
            loader.appendSql(" FROM venue");
            loader.appendSql(" WHERE venue.serial = ?");
            loader.appendSql(" AND venue.parent_ref > 0");
        }
        loader.addArg(Long.toString(this.getSerial()));
        return new SqlCursorLoader(context, loader);
    }

    /**
     * Helper for the subclasses to build their child loaders
     */
    public SqlCursorLoader createChildLoader(final Context context) {
        // Returns null when there is no database, no related event serials, no venue link table,
        // or any other type, so callers must handle a null loader.
        String query = null;
        String[] args = null;

        if (this.getType().equals("event")) {
            final String childSerials = ((Event) this).getRelatedEvents();
            if (!TextUtils.isEmpty(childSerials)) {
                // The serials from getRelatedEvents are concatenated straight into the IN list, so
                // they must already be a comma-separated list of numbers.
                query = "SELECT " + Event.getProjection().joinNames()
                    + " FROM event"
                    + " LEFT JOIN venue ON event.venue = venue.serial"
                    + " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial"
                    + " WHERE event.serial IN (" + childSerials + ")"
                    + "  ORDER BY event.time_start";
            }

        } else if (this.getType().equals("venue")) {
            // Older databases may lack the venue link table; the check avoids querying a table
            // that is not there.
            if (SqliteDB.tableExists(this.getEventDatabase(), "venue_related_venue_links")) {
                query = "select related_venue as _id from venue_related_venue_links where venue = ?1";
                args = new String[]{
                    Long.toString(this.getSerial())
                };
            }

        }

        SqliteDB db = this.getEventDatabase();
        if (db != null && query != null) {
            return new SqlCursorLoader(context, db.getDatabase(), query, args);
        }
        return null;
    }

    public long getObjectId() {
        return this.serial;
    }

    /**
     * Returns a scalar subquery for the first matching extension, preferring value over link.
     * serialRef is a column expression from the outer query, and the key and prefix are placed
     * inline as quoted literals.
     */
    public static String buildDataExtensionValueQuery(final String key, final String serialRef, final String prefix){
        return "SELECT IFNULL(de.value,de.link) FROM data_extensions de WHERE de.serial_ref = " + serialRef + " AND de.table_name = '"+prefix+"' AND de.key = '"+key+"' ORDER BY de.sort_order LIMIT 1";
    }

    public AgendaObj getAgendaObj() {
        return null;
    }

    public int getSortOrder() {
        return 0;
    }

    public String getDisplayImageUrl(final Context ctx) {
        // Falls back from the small picture to the big picture, then to the app icon URL, treating
        // empty strings like null.
        String picup = getPictureUrl();

        // Use the big URL to check for an image to display
        if (picup == null || picup.isEmpty()) {
            picup = getPictureBigUrl();
        }


        // Otherwise use the default app icon
        if (picup == null || picup.isEmpty()) {
            picup = DataObject.getAppIconUrl(ctx);
        }

        return picup;
    }

    /**
     * Fills the app code and database name into a fixed icon URL template.
     */
    public static String getAppIconUrl(final Context ctx) {
        final String dbName = Model.getDbName();
        final String orgCode = Model.getAppCode(ctx);
        return String.format("http://assets.app-host.example/apps/%s/%s/appicon.png", orgCode, dbName);
    }

    /**
     * pictureUrl names a blob column in this object's row. Undecodable bytes give null from
     * BitmapFactory, and any Throwable during decoding is logged and also gives null.
     */
    public Bitmap getImage(final String pictureUrl) {
        Bitmap ret = null;
        final SqliteDB dbi = this.getEventDatabase();
        if (dbi != null) {
            final byte[] data =
                dbi.queryBlob(this.getTableName(), pictureUrl, "serial = ?", new String[] { String.valueOf(this.serial) },
                    null, null, null);
            if (data != null) {
                try {
                    ret = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (final Throwable t) {
                    Log.infoFor(this, "getImage(" + pictureUrl + ")", t);
                }
            }

        }
        return ret;
    }

    /**
     * Returns this object's category names joined with ", ", using the same table choice as
     * createCategoryLoader, or "" when there is no database.
     */
    public String getCategoryNames() {
        final SqlQuery query = new SqlQuery();

        String linkTableName = null, catTableName = null, object = null, linkColumn = null;
        if (this.getType().equals("event")) {
            linkTableName = "event_event_category_links";
            catTableName = "event_category";
            object = "event";
            linkColumn = "event_category";
        } else if (this.getType().equals("event_type")) {
            linkTableName = "event_type_event_type_category_links";
            catTableName = "event_type_category";
            object = "event_type";
            linkColumn = "event_type_category";
        } else {
            linkTableName = "venue_venue_category_links";
            catTableName = "venue_category";
            object = "venue";
            linkColumn = "venue_category";
        }

        final String sql = "SELECT group_concat(cat.name, ', ') FROM " + linkTableName + " links " +
            "JOIN " + catTableName + " cat ON links." + linkColumn + " = cat.serial " +
            "WHERE " + "links." + object + " = ?1 GROUP BY links." + object +
            " ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC";

        query.appendSql(sql);
        query.addArg(Long.toString(this.getSerial()));

        final SqliteDB db = this.getEventDatabase();
        return db != null ? (db.runStringQuery(query)) : "";
    }

    /**
     * Gets the the meta data extension value for the given key without caching the result in any
     * way.
     */
    public String getDataExtensionByKey(final String key) {
        // Reads column 1, the value, of the first extension row in sort order. Any exception is
        // logged and gives null, and the cursor is closed in finally on every path.
        final SqlQuery query = buildDataExtensionQuery(key);
        String ret = null;
        Cursor c = null;
        try {
            final SqliteDB db = this.getEventDatabase();
            c = db != null ? db.runQuery(query) : null;
            if (c != null && c.moveToFirst()) {
                ret = c.getString(1);
            }
        } catch (final Exception e) {
            Log.warn("DataObject", "getDataExtensionByKey: " + e.getMessage());
            ret = null;
        } finally {
            DatabaseUtil.closeQuietly(c);
        }
        return ret;
    }

    /**
     * Every discover_links row LEFT JOINs all four tables, but the type condition lets at most one
     * match, so the columnExpression COALESCEs pick that table's values. An empty group returns
     * every group. The left_image_url column is added only when events have it, so the column
     * count varies. Query errors propagate to the caller.
     */
    public static Cursor getDiscoverLinks(SqliteDB db, String group) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
            sql.append("dl.type,");
            sql.append(columnExpression("serial"));
            sql.append(",");
            sql.append(columnExpression("name"));
            sql.append(",");
            sql.append(columnExpression("picture_url"));
            sql.append(",");
            sql.append(columnExpression("video_link"));
            sql.append(",");
            sql.append(columnExpression("music_link"));
            sql.append(",");
            sql.append("dl.size,dl.background_url");
        if (SqliteDB.fieldExists(db, "event", "left_image_url")) {
            sql.append(",");
            sql.append(columnExpression("left_image_url"));
        }
        sql.append(" FROM discover_links dl");
        sql.append(" LEFT JOIN event e ON type='e' AND e.serial=dl.serial_ref");
        sql.append(" LEFT JOIN event_type et ON type='et' AND et.serial=dl.serial_ref");
        sql.append(" LEFT JOIN venue v ON type='v' AND v.serial=dl.serial_ref");
        sql.append(" LEFT JOIN advertising_banners ad ON type='ad' AND ad.serial=dl.serial_ref");
        String[] args = null;
        if (!TextUtils.isEmpty(group)) {
            sql.append(" WHERE dl.group_id=?");
            args = new String[] { group };
        }
        sql.append(" ORDER BY dl.sort_order, RANDOM() LIMIT 250");
        return db.rawQueryWithArgs(sql.toString(), args);
    }

    protected void trackEvent(final AnalyticEvent event) {
        // Passes the event to the shared analytics manager of the Product singleton.
        Product.getInstance().getAnalyticsManager().trackEvent(event);
    }
}
