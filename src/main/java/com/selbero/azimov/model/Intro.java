/*
 * Models rows of the intro table: screens tied to a page and a type, shown until marked as shown.
 * Both the static query helpers and the shared RowQuery fill objects through bindCursor.
 * bindCursor parses the type and page enums, copies the columns by position and applies default
 * button texts. Shown state is kept in Prefs under a key built from the serial. getIntrosForPage
 * drops shown intros and rows outside the platform and time window, and IntroType.isEnabled
 * decides from account, permission and Bluetooth state whether the first intro may be shown.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * An Intro model.
 */
public class Intro extends DataObject implements Serializable {
    /**
     * Built once in the static initializer and shared by every Intro, through loadData.
     */
    protected static RowQuery rowQuery;

    static {
        // The column order must match getColumns and the cursor indexes read in bindCursor;
        // mandatory, action_skip and sort_order are passed defaults of 0, empty string and 1.
        final String queryString = "SELECT type, title, desc, action_text, action_url, picture_url, " +
                "bg_url, page, serial, " +
                SqliteDB.aliasColumn("intro", "mandatory", "0", "mandatory") + ", " +
                SqliteDB.aliasColumn("intro", "action_skip", "''", "action_skip") + ", " +
                SqliteDB.aliasColumn("intro", "sort_order", "1", "sort_order") +
                " FROM intro WHERE serial = ?1";
        rowQuery = new RowQuery(queryString) {
            @Override
            protected void readRow(final DataObject o, final Cursor cursor) throws SQLException {
                final Intro intro = (Intro) o;
                bindCursor(intro, cursor);
            }
        };
    }
    private String actionSkip;
    private int sortOrder;
    private IntroType introType;
    private String actionText;
    private String actionUrl;

    private String backgroundUrl;
    private String description;
    private boolean mandatory;
    private IntroPage page;

    /**
     * Builds a quoted, comma-separated list of lowercase enum names, such as 'plain','login',…, in
     * declaration order for the SQL IN clause.
     */
    private static String getTypeNames() {
        final StringBuilder sb = new StringBuilder();
        final EnumSet<IntroType> introTypes = EnumSet.allOf(IntroType.class);
        for (final IntroType type : introTypes) {
            if (!sb.toString().equals("")) {
                sb.append(",");
            }

            sb.append("'");
            sb.append(type.name().toLowerCase(Locale.US));
            sb.append("'");
        }

        return sb.toString();
    }

    /**
     * Return the columns
     */
    public static String[] getColumns() {
        return new String[]{"type", "title", "desc", "action_text", "action_url",
                "picture_url", "bg_url", "page", "serial",
                SqliteDB.aliasColumn("intro", "mandatory", "0", "mandatory"),
                SqliteDB.aliasColumn("intro", "action_skip", "''", "action_skip"),
                SqliteDB.aliasColumn("intro", "sort_order", "1", "sort_order")};
    }

    /**
     * Each condition starts with AND because it is appended after page=?. The platform and time
     * conditions are added only when those columns exist. An empty or NULL value leaves a row
     * unrestricted.
     */
    private static String getFilterClause() {
        String filterClause = "";
        if (SqliteDB.fieldExists("intro", "platform")) {
            filterClause += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        }

        if (SqliteDB.fieldExists("intro", "time_start") && SqliteDB.fieldExists("intro", "time_stop")) {
            filterClause += " AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now'))";
            filterClause += " AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))";
        }

        // Keeps only rows whose type is a known IntroType name.
        filterClause += " AND type IN (" + getTypeNames() + ")";

        return filterClause;
    }

    /**
     * Returns true if login should be mandatory
     */
    public static boolean isLoginMandatory() {
        final Intro intro = getIntro(IntroType.LOGIN);
        // False when the database has no login intro row.
        return (intro == null) ? false : intro.isMandatory();
    }

    /**
     * Clears the shown flag of a mandatory login intro
     */
    public static void markLoginShown() {
        final Intro intro = getIntro(IntroType.LOGIN);
        if (intro != null && intro.isMandatory()) {
            // Removing the key makes isShown return false again, so the mandatory login intro
            // counts as unshown.
            Prefs.getDefault().remove("PREF_KEY_HAS_BEEN_SHOWN_" + intro.getSerial());
        }
    }

    /**
     * An unknown type or page string is logged, and that field keeps its earlier value (null on a
     * new Intro).
     */
    private static void bindCursor(final Intro intro, final Cursor cursor) {
        try {
            intro.introType = IntroType.valueOf(cursor.getString(0).toUpperCase(Locale.US));
        } catch (final IllegalArgumentException er) {
            Log.info(Intro.class.getName(), "bindCursor", er);
        }

        intro.name = cursor.getString(1);
        intro.description = cursor.getString(2);
        intro.actionText = cursor.getString(3);
        intro.actionUrl = cursor.getString(4);
        intro.pictureBig = cursor.getString(5);
        intro.backgroundUrl = cursor.getString(6);
        try {
            intro.page = IntroPage.valueOf(cursor.getString(7).toUpperCase(Locale.US));
        } catch (final IllegalArgumentException er) {
            Log.info(Intro.class.getName(), "bindCursor", er);
        }
        intro.serial = cursor.getInt(8);
        intro.mandatory = (cursor.getInt(9) == 1);
        intro.actionSkip = cursor.getString(10);
        intro.sortOrder = cursor.getInt(11);

        // Runs after the columns are bound, so empty button texts are replaced by the SEMANTICS
        // defaults.
        applyDefaults(intro);

        // Marks the object loaded, since every column that rowQuery reads has just been bound.
        intro.loaded = true;
    }

    public String getActionSkip() {
        return actionSkip;
    }

    public String getActionText() {
        return actionText;
    }

    public String getDescription() {
        return description;
    }

    public IntroType getIntroType() {
        return introType;
    }

    public int getIntroSortOrder() {
        return sortOrder;
    }

    /**
     * Returns true when the intro has been shown
     */
    public boolean isShown() {
        // The key is per serial and defaults to false, so an intro never marked counts as unshown.
        return Prefs.getDefault().getBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), false);
    }

    /**
     * Returns if this is mandatory intro
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Register this intro as shown
     */
    public void markShown() {
        Prefs.getDefault().putBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), true);
    }

    @Override
    protected void loadData() {
        rowQuery.hydrate(this);
    }

    private static void applyDefaults(final Intro intro) {
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(intro.actionText)) {
            intro.actionText = SEMANTICS.introButtonNext();
        }
        if (TextUtils.isEmpty(intro.actionSkip)) {
            intro.actionSkip = SEMANTICS.getIntroSkipText();
        }
    }

    @Override
    public String getTableName() {
        return "intro";
    }

    /**
     * Returns an array of unread introductions for a site page.
     */
    public static List<Intro> getIntrosForPage(final IntroPage page) {
        final SqliteDB sqliteDB = Database.getDatabase();
        // Returns an empty list, not null, when there is no database or no intro table.
        if (sqliteDB == null || !SqliteDB.tableExists(sqliteDB, "intro")) {
            return Collections.emptyList();
        }

        final List<Intro> intros = new ArrayList<Intro>();

        final String[] cols = getColumns();
        final String where = "page=?" + getFilterClause();
        // The page is bound in lowercase to match the stored value; the filter clause adds no
        // arguments.
        final String[] args = {page.name().toLowerCase(Locale.US)};

        // try-with-resources closes the cursor, and the rows come in sort_order.
        try (final Cursor cursor = sqliteDB.query("intro", cols, where, args, null, null, "sort_order")) {
            while (cursor.moveToNext()) {
                final Intro current = new Intro();
                bindCursor(current, cursor);
                if (!current.isShown()) {
                    // The first intro needs an enabled type, the following ones are added regardless
                    if (!intros.isEmpty() || current.getIntroType().isEnabled()) {
                        intros.add(current);
                    }
                }
            }
        } catch (SQLException error) {
            Log.verbose(Intro.class.getName(), "Unable to load intros for page, " + page.name() + ": " + error.getMessage());
        }

        return intros;
    }

    /**
     * Return the instructions for certain type
     */
    public static Intro getIntro(final IntroType type) {
        // Unlike getIntrosForPage, this applies only the platform filter: no time window and no
        // type list. The first matching row wins, and null is returned when there is none or no
        // database.
        final String[] cols = getColumns();

        String where = "type=?";
        if (SqliteDB.fieldExists("intro", "platform")) {
            where += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        }

        final String[] args = {type.name().toLowerCase(Locale.US)};
        final SqliteDB sqliteDB = Database.getDatabase();
        if (sqliteDB == null) {
            return null;
        }
        final Cursor cursor = sqliteDB.query("intro", cols, where, args, null, null, null);
        Intro intro = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                intro = new Intro();
                bindCursor(intro, cursor);
            }

            cursor.close();
        }

        return intro;
    }

    public enum IntroType {
        PLAIN,
        LOGIN,
        ATTENDEES_OPTIN,
        IMPORT_LINKEDIN,
        IMPORT_FACEBOOK,
        IBEACON,
        ACTIVATE_BADGE,
        LOCATION;

        private boolean isLoginAccount() {
            return AttendeeApi.getInstance().hasSyncAccount();
        }

        /**
         * LOGIN is enabled only while there is no sync account; the opt-in, import and badge types
         * need one. PLAIN, LOCATION and any other unlisted type are always enabled.
         */
        public boolean isEnabled() {
            switch (this) {
                case LOGIN:
                    return !AttendeeApi.getInstance().hasSyncAccount();

                case ATTENDEES_OPTIN:
                    return isLoginAccount() &&
                            Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_list) &&
                            AttendeeApi.getInstance().isAttendeeListOptedOut();

                case IMPORT_LINKEDIN:
                case IMPORT_FACEBOOK:
                    return isLoginAccount() && AttendeeApi.getInstance().canViewAttendeeList();

                case IBEACON:
                    // Depends only on whether the beacon component reports Bluetooth support.
                    return Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().isBluetoothSupported();

                case ACTIVATE_BADGE:
                    return isLoginAccount() && AttendeeApi.getInstance().needsProfileSetup();

                default:
                    return true;
            }
        }
    }

    public enum IntroPage {STARTUP}
}
