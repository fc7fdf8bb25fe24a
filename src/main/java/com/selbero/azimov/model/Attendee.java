/*
 * Attendee records are read from an attached "attendees" database. A row query fills the name and
 * picture fields. Data-extension values come from that database, from auxiliary rows in the
 * user-data database, or from the signed-in user's synced values. Several builders return cursor
 * loaders for directory lists, serial lists and ranked search. The loaders and the data-extension
 * lookups first check that AttendeeApi has the database attached, and return an empty loader or
 * null when it is not. When both permission tables exist, hasSerial and each list keep only
 * attendees that have no permission link or a link to one of the user's permissions from Sync.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendee extends DataObject
{
    /**
     * Row reader for one attendee. The placeholder takes the serial, and readRow copies first
     * name, last name and picture URL from columns 0 to 2 into the object.
     */
    private static RowQuery firstLastNameQuery = new RowQuery("SELECT first_name, last_name, picture_url FROM"
            + " attendees.attendee WHERE serial = ?1") 
    {
        @Override
        protected void readRow(DataObject data, Cursor c)
                throws SQLException {
            Attendee a = (Attendee)data;
            a.firstName = SqliteDB.getStringOrDefault(c, 0, null);
            a.lastName = SqliteDB.getStringOrDefault(c, 1, null);
            // The display name joins both names with a space, so "Ann" and "Lee" give "Ann Lee".
            // With no last name it is the first name alone.
            if (a.lastName != null) {
                a.name = a.firstName + " " + a.lastName;
            } else {
                a.name = a.firstName;
            }
            a.pictureBig = SqliteDB.getStringOrDefault(c, 2, null);
        }
    };
    public static int KIND_0 = 0;
    public static int KIND_1 = 1;
    public static int KIND_2 = 2;
    public static int KIND_3 = 3;
    public static int KIND_4 = 4;

    /**
     * Each construction asks AttendeeApi to attach the attendee database, so the schema-qualified
     * "attendees." queries below can address its tables.
     */
    public Attendee(long serial) {
        super(serial);
        AttendeeApi.getInstance().attachDatabase();
    }

    /**
     * Opens the attendee's details
     */
    public static void openProfile(long serial) {
        ReplaceInfoUtil.handleNav(new Nav(new Attendee(serial)));
    }

    /**
     * Opens the attendee's details for editing
     */
    public static void openProfileEdit(long serial) {
        Nav nav = new Nav(new Attendee(serial));
        nav.setEditing(true);
        ReplaceInfoUtil.handleNav(nav);
    }

    /**
     * Both tables must be valid in the attendees schema. The permission filters in hasSerial and
     * in the loaders are added only when this returns true.
     */
    public static boolean hasPermissionTables() {
        Context c = Controller.getAppContext();
        AttendeeApi aapi = AttendeeApi.getInstance();
        boolean hasTables = 
                aapi.isTableValid(c, "attendees", "attendee_permission_links") &&
                aapi.isTableValid(c, "attendees", "permission");
        return hasTables;
    }
    
    /**
     * The serial is a long, so it is placed straight into the quoted literal. findSerial goes the
     * other way, from the original serial to the serial.
     */
    public static String getOriginalSerial(long serial) {
        return getStringForTable("SELECT original_serial FROM attendee WHERE "
                + "serial = '" + serial + "'", null);
    }
    
    public static void refresh(long serial) {
        Attendee a = new Attendee(serial);
        ReplaceInfoUtil.refreshObject(a);
    }

    /**
     * Adds each value as a query argument and returns a matching "?, ?" list. The caller must
     * append the returned text at once, before any later addArg, so that positional placeholders
     * stay aligned with their arguments. For ["12","34"] it returns "?, ?" and adds two arguments.
     * An empty list returns "" and adds nothing.
     */
    private static String bindInList(SqlQuery sq, List<String> values) {
        StringBuilder placeholders = new StringBuilder();
        for (String value : values) {
            if (placeholders.length() > 0) {
                placeholders.append(", ");
            }
            placeholders.append('?');
            sq.addArg(value);
        }
        return placeholders.toString();
    }

    /**
     * Splits a comma-separated serial list. Each token is trimmed and one pair of surrounding
     * single quotes is removed, then empty tokens are dropped. For example " '12', 34 ,,'' " gives
     * ["12", "34"]: the '' token is stripped to nothing and the gap between the commas is skipped.
     */
    private static List<String> splitSerials(String serials) {
        List<String> values = new ArrayList<String>();
        for (String token : serials.split(",")) {
            String value = token.trim();
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).trim();
            }
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }
    
    /**
     * Looks up a label for a data extension in the first details_display row of type 'a'. options
     * is parsed as JSON and subtitle_txt wins over title_txt, so {"title_txt":"Company"} gives
     * "Company". With no row, empty options, invalid JSON or neither key set, the key itself is
     * returned.
     */
    private String getDetailsSubtitle(String dataExtensionKey) {
        String subtitle = dataExtensionKey;
        SqlQuery sq = new SqlQuery();
        sq.appendSql("SELECT options FROM details_display WHERE type='a' AND "
                + "data_extension_key = ?");
        sq.addArg(dataExtensionKey);
        
        SqliteDB db = Database.getDatabase();
        Cursor c = db.runQuery(sq);
        // The break makes this loop run at most once, so it acts as an if on the first row.
        while (c.moveToFirst()) {
            String options = c.getString(0);
            if (!TextUtils.isEmpty(options)) {
                try {
                    JSONObject json = new JSONObject(options);
                    String s = json.optString("subtitle_txt");
                    if (TextUtils.isEmpty(s)) {
                        s = json.optString("title_txt");
                        if (!TextUtils.isEmpty(s)) {
                            subtitle = s;
                        }
                    } else {
                        subtitle = s;
                    }
                } catch (JSONException ex) {
                    Log.verbose("Attendee", ex.getMessage());
                }
            }
            break;
        }
        c.close();
        return subtitle;
    }
    
    public static long findSerial(String originalSerial) {
        return findSerialByOriginal("attendee", originalSerial);
    }
    
    String firstName;
    String lastName;
    
    public String getFirstName() {
        ensureLoaded();
        return firstName;
    }
    
    public String getLastName() {
        ensureLoaded();
        return lastName;
    }
    
    /**
     * Prefers the picture_big_url data extension, which getDataExtensionByKey may fill from the
     * main, auxiliary or synced source. Falls back to the inherited large picture when that value
     * is null or empty.
     */
    public String getPictureBigUrlWithFallback() {
        String pictureBigUrl = this.getDataExtensionByKey("picture_big_url");
        if (TextUtils.isEmpty(pictureBigUrl)) {
            pictureBigUrl = getDefaultPictureBigUrl();
        }
        return pictureBigUrl;
    }
    
    /**
     * Exposes the inherited implementation, so callers can bypass the signed-in-attendee override
     * of getPictureBigUrl below.
     */
    public String getDefaultPictureBigUrl() {
        return super.getPictureBigUrl();
    }

    /**
     * Selects this attendee's extension rows in sort order with nine columns: _id, value, title,
     * subtitle, link, picture_url, the type 'a', serial_ref, and a constant -1 where buildAuxQuery
     * has serial. The aux query and the one-row query in newDataExtensionLoader keep this column
     * order, so one consumer can read any of them.
     */
    @Override
    protected SqlQuery buildDataExtensionQuery(String dataExtensionKey) 
    {
        SqlQuery sq = new SqlQuery();
        sq.appendSql("SELECT sort_order as _id, value, title, subtitle, link,"
                + " picture_url, 'a', serial_ref, -1 FROM attendees.data_extensions"
                + " WHERE key = ? AND serial_ref = ? ORDER BY sort_order");
        sq.addArg(dataExtensionKey);
        sq.addArg(Long.toString(getSerial()));

        return sq;
    }

    @Override
    protected void loadData() 
    {
        // Without the attached database the row query cannot run. The object is therefore marked
        // not loaded and its fields are left as they are.
        if (!AttendeeApi.getInstance().isDbAttached()) {
            loaded = false;
            return;
        }
        
        Attendee.firstLastNameQuery.hydrate(this);
    }
    
    /**
     * Starts from the inherited answer and narrows it only when that answer is true and both
     * permission tables exist. An attendee with no permission links stays visible; otherwise at
     * least one linked permission must be in Sync.getPermissions(). A null database returns the
     * inherited answer unchanged.
     */
    @Override
    public boolean hasSerial() {
        boolean hasPermission = super.hasSerial();
        if (hasPermission && hasPermissionTables()) {
            SqlQuery sq = new SqlQuery();
            sq.appendSql("SELECT p.permission FROM attendees.permission p"
                    + " JOIN"
                    + " attendees.attendee_permission_links AS apl"
                    + " ON p.serial = apl.permission"
                    + " WHERE apl.attendee = ?");
            sq.addArg(Long.toString(getSerial()));

            SqliteDB db = Database.getDatabase();
            if (db != null) {
                // Cleared before the query, so that only the two checks below can grant
                // visibility.
                hasPermission = false;
                Cursor c = db.runQuery(sq);
                int count = c.getCount();
                // Always show the ones with no permissions.
                if (count == 0) {
                    hasPermission = true;
                } else {
                    List<String> userPermissions = Sync.getPermissions();
                    while (c.moveToNext()) {
                        // only show attendee in db which contain a permission
                        // of the signed in user.
                        if (userPermissions.contains(c.getString(0))) {
                            hasPermission = true;
                            break;
                        }
                    }
                }
                
                DatabaseUtil.closeQuietly(c);
            }
        }
        return hasPermission;
    }
    
    /**
     * Reads column 1, the value, from the first auxiliary row for the key in the user-data
     * database. A failing query is logged and, like an empty result, yields null.
     */
    public String getAuxDataExtensionByKey(String dataExtensionKey) {
        SqlQuery q = this.buildAuxQuery(dataExtensionKey);
        Cursor results = null;
        String value = null;
        try {
            results = UserData.getInstance().getDatabase().
                    rawQuery(q.getSql(), q.getArgs());
        } catch (Exception ex) {
            Log.warn("Attendee", "getAuxDataExtensionByKey(" + dataExtensionKey + ")");
        }
        if (results != null) {
            if (results.moveToFirst()) {
                value = results.getString(1);
            }
            results.close();
        }
        return value;
    }
    
    /**
     * Queries aux_attendee_data with the same column order as buildDataExtensionQuery. table_name
     * is matched against the prefix "a", which is the default table name AuxAttendeeData saves,
     * and serial_ref against this serial as text.
     */
    protected SqlQuery buildAuxQuery(String dataExtensionKey) {
        SqlQuery sq = new SqlQuery();
        sq.appendSql("SELECT sort_order as _id, value, title, subtitle, link,"
                + " picture_url, table_name, serial_ref, serial FROM"
                + " aux_attendee_data WHERE"
                + " key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");
        sq.addArg(dataExtensionKey);
        sq.addArg(getPrefix());
        sq.addArg(Long.toString(getSerial()));

        return sq;
    }

    @Override
    public boolean isHidden() {
        Context context = Controller.getAppContext();
        boolean isHidden = AttendeeFavorites.isFavorite(context, serial);

        return isHidden;
    }

    /**
     * For the attendee AttendeeApi treats as its own, the picture comes from the profile. For
     * anyone else it is the picture_big_url extension, falling back to the inherited large
     * picture.
     */
    @Override
    public String getPictureUrl() {
        String profilePic = null;
        if (AttendeeApi.getInstance().isAttendeeObject(this)) {
            profilePic = AttendeeApi.getInstance().getProfile().getPictureUrl();
        } else {
            profilePic = this.getPictureBigUrlWithFallback();
        }
        return profilePic;
    }

    /**
     * Same split as getPictureUrl, except that other attendees get the inherited large picture
     * directly, without the data-extension lookup.
     */
    @Override
    public String getPictureBigUrl() {
        String profilePic = null;
        if (AttendeeApi.getInstance().isAttendeeObject(this)) {
            profilePic = AttendeeApi.getInstance().getProfile().getPictureBigUrl();
        } else {
            profilePic = this.getDefaultPictureBigUrl();
        }
        return profilePic;
    }
    
    public static SqlCursorLoader getLoaderForCategory(Context context, 
            long categoryId, String topFilterUid) {
        SqlCursorLoader sq = Attendee.getAttendeeLoader(context, categoryId, null, topFilterUid); 
        return sq;
    }
    
    /**
     * A category of -1 skips the category join and a null filter skips the top-filter join, so
     * only the serial list, the name rules and permissions narrow the rows.
     */
    public static SqlCursorLoader getLoaderForSerials(Context context, 
            String serials) {
        SqlCursorLoader sq = Attendee.getAttendeeLoader(context, -1, serials, (String)null); 
        return sq;
    }

    public static SqlCursorLoader getLoaderForSerialsAndTypes(Context context, 
            String serials, String[] types) {
        SqlCursorLoader sq = Attendee.getAttendeeLoaderForTypes(context, -1, serials, types); 
        return sq;
    }
    
    /**
     * Builds a ranked search over the attendee search column. A row is kept when its search text
     * contains the whole query or any whitespace-separated word of it. A bonus score orders the
     * rows, with last name breaking ties. Returns an empty loader when the attendee database is
     * not attached.
     */
    public static SqlCursorLoader getSearchLoader(Context context, String query) {
        AttendeeApi aapi = AttendeeApi.getInstance();
        
        if(!aapi.isDbAttached()) {
            return SqlCursorLoader.createEmpty(context);
        }

        SqlQuery sq = new SqlQuery();
        
        // After String.format, %% becomes % and %1$s becomes the escaped query. Each LIKE(pattern,
        // search) gives 1 on a match and 0 otherwise. The weights rank an exact match highest,
        // then a leading word, an inner word, a trailing word, a prefix, a suffix and any
        // substring. For "ann" against "ann lee", only "ann %" (140), "ann%" (75) and "%ann%" (25)
        // match, so the bonus is 240.
        String searchPhrase = " LIKE(\"%1$s\", search) * 300 + \n" +
                " LIKE(\"%1$s %%\", search) * 140 + \n" +
                " LIKE(\"%% %1$s %%\", search) * 120 + \n" +
                " LIKE(\"%% %1$s\", search) * 80 + \n" +
                " LIKE(\"%1$s%%\", search) * 75 + \n" +
                " LIKE(\"%%%1$s\", search) * 50 + \n" +
                " LIKE(\"%%%1$s%%\", search) * 25 ";

        // double quotes are doubled so the term stays inside the quoted patterns
        String escapedQuery = query.replace("\"", "\"\"");
                
        StringBuilder bonusSql = new StringBuilder();
        bonusSql.append(String.format(searchPhrase, escapedQuery));
        
        StringBuilder q = new StringBuilder();
        q.append(String.format("search LIKE \"%%%1$s%%\" \n", escapedQuery));
        
        // For a multi-word query, each word adds its own 25-point substring bonus and its own OR
        // condition. So "ann lee" also keeps rows that contain only "lee".
        if (Pattern.compile("\\s").matcher(query).find()) {
            // more than one word contained
            String[] words = escapedQuery.split("\\s");
            for (String word:words) {
                bonusSql.append(String.format(" + LIKE(\"%%%1$s%%\", search) * 25", word));
                q.append(String.format(" OR search LIKE \"%%%1$s%%\" \n", word));
            }
        }
        
        String permissionsJoin = "";
        String permissionsAnd = "";
        // Left joins keep attendees that have no permission link, with p.permission NULL, so the
        // IS NULL branch lets them through.
        if (Attendee.hasPermissionTables()) {
            permissionsAnd = " AND (p.permission IN ('"
                    + TextUtils.join("','", Sync.getPermissions())
                    + "') OR p.permission IS NULL)";
            
            permissionsJoin = " LEFT JOIN"
                    + " attendees.attendee_permission_links AS apl"
                    + " ON a.serial = apl.attendee "
                    + " LEFT JOIN"
                    + " attendees.permission AS p"
                    + " ON p.serial = apl.permission";
        }
        
        // Ranking, filters, ordering and the optional LIMIT sit in a subquery opened after FROM,
        // which the ")" appended below closes. The outer select renames serial to _id, the column
        // name Android cursor adapters expect.
        String sql = "SELECT serial AS _id, first_name, last_name, picture_url, subtitle"
                + ", bonus FROM "
                + "(SELECT DISTINCT *, "+bonusSql.toString()+" + 0 AS bonus "
                 + " FROM "
                 + " attendees.attendee AS a"
                 + permissionsJoin
                 + " WHERE a.active = 1"
                 + " AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL"
                 + " AND a.first_name <> '' AND a.last_name <> '' "
                 + " AND (" + q.toString() + ")"
                 + permissionsAnd
                 + " ORDER BY bonus desc, last_name asc";
                 
        // A missing or non-numeric searchResultsLimit leaves limit at -1, which means no LIMIT. A
        // value of "0" adds LIMIT 0 and returns no rows.
        String limitString = CONFIG.searchResultsLimit();
        int limit = -1;
        if (Util.isNotEmpty(limitString)) {
            limit = MathUtil.parseIntOrDefault(limitString, -1);
        }
        
        if (limit > -1) {
            sql += " LIMIT " + limit;
        }
        
        sql += ")";
        
        sq.appendSql(sql);
        
        Log.error2("Attendee", "Search: " + sql);
        
        return new SqlCursorLoader(context, sq);
    }

    /**
     * Builds the directory query for active attendees with non-empty first and last names. It can
     * be narrowed to a category, one top-filter uid and a serial list, is then filtered by
     * permission, and is ordered by sort_order without regard to case. It attaches the database
     * itself, and returns an empty loader if that fails or the attendee table is invalid.
     * Arguments are added in the order their placeholders appear: category, top filter, serials.
     */
    public static SqlCursorLoader getAttendeeLoader(Context context, 
            long categoryId, String serials, String topFilterUid) {
        
        AttendeeApi aapi = AttendeeApi.getInstance();
        if(!aapi.attachDatabase()
                || !aapi.isTableValid(context, "attendees", "attendee")) {
            return SqlCursorLoader.createEmpty(context);
        }

        SqlQuery sq = new SqlQuery();
        sq.appendSql("SELECT DISTINCT a.serial AS _id, a.first_name,"
                + " a.last_name, a.picture_url, a.subtitle FROM "
                + "attendees.attendee a ");

        if(categoryId != -1) {
            sq.appendSql(" JOIN attendees.attendee_category_links acl ON "
                    + "acl.attendee = a.serial AND acl.category = ?");
            sq.addArg(Long.toString(categoryId));
        }
        
        // Only one uid is bound, so IN ( ? ) here matches exactly that value.
        if(!TextUtils.isEmpty(topFilterUid)) {
            sq.appendSql(" JOIN attendee_top_filter atf ON"
                    + " atf.uid = a.attendee_top_filter_ref AND atf.uid IN ( ? )");
            sq.addArg(topFilterUid);
        }
        
        boolean includePermission = false;
        if (Attendee.hasPermissionTables()) {
            includePermission = true;
            sq.appendSql(" LEFT JOIN"
                    + " attendees.attendee_permission_links AS apl"
                    + " ON a.serial = apl.attendee "
                    + " LEFT JOIN"
                    + " attendees.permission AS p"
                    + " ON p.serial = apl.permission");
        }
        
        sq.appendSql(" WHERE a.active = 1");
        
        //all users in the adb must have a first and last name in order to
        //be shown in the attendee directory
        sq.appendSql(" AND a.first_name IS NOT NULL"
                + " AND a.last_name IS NOT NULL"
                + " AND a.first_name <> ''"
                + " AND a.last_name <> '' ");
        
        // A null serials string adds no serial filter. Otherwise the parsed serials are bound as
        // separate arguments.
        if (serials != null) {
            sq.appendSql(" AND a.serial IN (" + bindInList(sq, splitSerials(serials)) + ")");
        }
        if (includePermission) {
            sq.appendSql(" AND (p.permission IN ('"
                    + TextUtils.join("','",Sync.getPermissions())
                    + "') OR p.permission IS NULL)");
        }
        
        sq.appendSql(" ORDER BY a.sort_order COLLATE NOCASE");

        return new SqlCursorLoader(context, sq);
    }

    /**
     * Same query as getAttendeeLoader but without the top-filter join, plus an optional filter on
     * details_display_type. Unlike getAttendeeLoader, it only checks whether the database is
     * already attached and does not attach it.
     */
    public static SqlCursorLoader getAttendeeLoaderForTypes(Context context, 
            long categoryId, String serials, String[] details_display_type) {
        AttendeeApi aapi = AttendeeApi.getInstance();
        if(!aapi.isDbAttached()
                || !aapi.isTableValid(context, "attendees", "attendee")) {
            return SqlCursorLoader.createEmpty(context);
        }

        SqlQuery sq = new SqlQuery();
        sq.appendSql("SELECT DISTINCT a.serial AS _id, a.first_name,"
                + " a.last_name, a.picture_url, a.subtitle FROM "
                + "attendees.attendee a ");

        if(categoryId != -1) {
            sq.appendSql(" JOIN attendees.attendee_category_links acl ON "
                    + "acl.attendee = a.serial AND acl.category = ?");
            sq.addArg(Long.toString(categoryId));
        }
        
        boolean includePermission = false;
        if (Attendee.hasPermissionTables()) {
            includePermission = true;
            sq.appendSql(" LEFT JOIN"
                    + " attendees.attendee_permission_links AS apl"
                    + " ON a.serial = apl.attendee "
                    + " LEFT JOIN"
                    + " attendees.permission AS p"
                    + " ON p.serial = apl.permission");
        }
        
        sq.appendSql(" WHERE a.active = 1");
        
        //all users in the adb must have a first and last name in order to
        //be shown in the attendee directory
        sq.appendSql(" AND a.first_name IS NOT NULL"
                + " AND a.last_name IS NOT NULL"
                + " AND a.first_name <> ''"
                + " AND a.last_name <> '' ");
        
        // The types array must not be null, and an empty array skips the type filter. Type
        // arguments are bound before serial arguments, matching the order in which the two IN
        // clauses are appended.
        if (details_display_type.length>0) {
            List<String> types = new ArrayList<String>();
            for (String type : details_display_type) {
                types.add(String.valueOf(type));
            }
            sq.appendSql(" AND a.details_display_type IN ("
                    + bindInList(sq, types) + ")");
        }
        if (serials != null) {
            sq.appendSql(" AND a.serial IN (" + bindInList(sq, splitSerials(serials)) + ")");
        }
        if (includePermission) {
            sq.appendSql(" AND (p.permission IN ('"
                    + TextUtils.join("','",Sync.getPermissions())
                    + "') OR p.permission IS NULL)");
        }
        
        sq.appendSql(" ORDER BY a.sort_order COLLATE NOCASE");

        return new SqlCursorLoader(context, sq);
    }
    
    /**
     * Picks where an extension's rows come from. A detached database gives an empty loader. With
     * auxiliary sync enabled, the rows come from aux_attendee_data in the user-data database. The
     * signed-in attendee gets a synthetic one-row query when a synced value exists. Everything
     * else uses the inherited loader.
     */
    @Override
    public SqlCursorLoader newDataExtensionLoader(String dataExtensionKey) 
    {
        Context context = Controller.getAppContext();

        if (!AttendeeApi.getInstance().isDbAttached()) {
            return SqlCursorLoader.createEmpty(context);
        } else {
            //read the data extension from the aux attendee data when enabled
            if (AuxAttendeeSyncApi.isEnabled()) {
                return new SqlCursorLoader(context,
                        buildAuxQuery(dataExtensionKey),
                        UserData.getInstance().getDatabase());
            } else {
                // Compares AttendeeApi's attendee id with this serial. The preference defaults to
                // false, so unless it is set the synced value is served instead of the database
                // rows.
                if (AttendeeApi.getInstance().getAttendeeId() == getSerial()
                        && !Prefs.getDefault().getBoolean("pref_read_profile_from_db",
                                false)) {
                    //for the signed in attendee the value comes from Sync and is
                    //served through a one-row query
                    String extensionValue =
                            Sync.getUserData(dataExtensionKey);
                    if (!TextUtils.isEmpty(extensionValue)) {
                        String subtitle = this.getDetailsSubtitle(dataExtensionKey);
                        // single quotes are doubled so the values stay inside their literals
                        String escapedValue = extensionValue.replace("'", "''");
                        String escapedSubtitle = String.valueOf(subtitle).replace("'", "''");
                        SqlQuery sq = new SqlQuery();
                        // The synthetic row follows the nine-column order of
                        // buildDataExtensionQuery: _id 0, the value as both value and title, the
                        // subtitle from getDetailsSubtitle, empty link, picture, type and
                        // serial_ref, and 0 last. An empty synced value skips this and falls
                        // through to the inherited loader.
                        sq.appendSql("SELECT 0 as _id, '" + escapedValue
                                + "', '"
                                + escapedValue + "', '"
                                + escapedSubtitle
                                + "', '', '', '', '', 0");
                        return new SqlCursorLoader(context, sq);
                    }
                }

            }
            return super.newDataExtensionLoader(dataExtensionKey);
        }
    }
    
    /**
     * Resolves a value by trying three sources in order: the inherited lookup, then the auxiliary
     * data when enabled, then the synced user data, but only for the signed-in attendee. A later
     * source is consulted only when the result so far is null or empty. A detached database
     * returns null at once.
     */
    @Override
    public String getDataExtensionByKey(String dataExtensionKey) 
    {   
        String result = null;
        
        Context context = Controller.getAppContext();

        if (!AttendeeApi.getInstance().isDbAttached()) {
            return null;
        } else {
            result = super.getDataExtensionByKey(dataExtensionKey);
            if (AuxAttendeeSyncApi.isEnabled() && TextUtils.isEmpty(result)) {
                result = getAuxDataExtensionByKey(dataExtensionKey);
            }
            if (TextUtils.isEmpty(result)
                    && AttendeeApi.getInstance().getAttendeeId() == getSerial()) {
                //fall back to the signed in attendee's value from Sync
                String baseResult =
                        Sync.getUserData(dataExtensionKey);
                if (!TextUtils.isEmpty(baseResult)) {
                    return baseResult;
                }
            }
        }
        
        return result;
    }

    @Override
    public int getSectionCount(Context context, int positionDiff) {
        return AttendeeFavorites.toggleStar(context, this,
                positionDiff);
    }

    @Override
    public boolean isFeatured() {
        return true;
    }

    @Override
    public String getType() {
        return "attendee";
    }

    @Override
    public String getTypeLabel() {
        return "/attendee";
    }

    @Override
    public String getTableName() {
        return "attendees.attendee";
    }
    
    /**
     * The prefix "a" also selects this type's rows in buildAuxQuery and matches AuxAttendeeData's
     * default table name.
     */
    @Override
    public String getPrefix() {
        return "a";
    }
}
