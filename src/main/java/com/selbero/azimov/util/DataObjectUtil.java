/*
 * Provides type checks and conversions for DataObject instances, builds model objects from a type
 * name and a serial, maps table names to short codes, and picks a random row serial from the
 * database. getRandomSerial chooses one of three queries by type. Each query closes its cursor in
 * a finally block and returns the string "-1" when no row comes back.
 */
package com.selbero.azimov.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Sync;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities around the data objects
 */
public class DataObjectUtil {
    public static boolean isAttendee(DataObject object) {
        return object instanceof Attendee;
    }

    public static boolean isEvent(DataObject object) {
        return object instanceof Event;
    }

    /**
     * A Venue is returned as it is, and an Event yields a new Venue from its venue serial. An
     * Index yields one only when its venue reference is positive, otherwise null, as for any other
     * type.
     */
    public static Venue toVenue(DataObject object) {
        if (isVenue(object)) return (Venue) object;

        if (isEvent(object)) {
            return new Venue(((Event) object).getVenueSerial());
        } else if (isIndex(object)) {
            long ref = ((Index) object).getVenueRef();
            if (ref > 0) return new Venue(ref);
        }

        return null;
    }

    public static boolean isIndex(DataObject object) {
        return object instanceof Index;
    }

    public static boolean isMeeting(DataObject object) {
        return object instanceof Meeting;
    }

    public static boolean isVenue(DataObject object) {
        return object instanceof Venue;
    }

    /**
     * get a random serial from the table of the given type
     */
    public static String getRandomSerial(DataObjectType type) {
        switch (type) {
            case EVENT:
                return randomEventSerial();
            case ATTENDEE:
                return randomAttendeeSerial();
            default:
                return randomSerial(type);
        }
    }

    private static String randomSerial(DataObjectType type) {
        String id = "-1";

        Cursor c = null;
        try {
            // The table name is the enum constant's name, so only constants whose name matches a
            // database table can be queried this way.
            c = Database.getDatabase().rawQuery("SELECT serial FROM " + type.name() + " ORDER BY RANDOM() LIMIT 1");

            if (c != null && c.moveToNext())
                id = c.getString(0);
        } finally {
            if (c != null) c.close();
        }
        return id;
    }

    private static String randomEventSerial() {
        String id = "-1";
        EventsQueryBuilder qb = new EventsQueryBuilder();
        qb.setWhatsOnOnly(true);
        // The LIMIT travels inside the order-by text, so the built query, narrowed by
        // setWhatsOnOnly, returns at most one random row, and its first column is read as the
        // serial.
        qb.setOrderBy("RANDOM() LIMIT 1");
        SqlQuery q = qb.buildQuery();

        Cursor c = null;
        try {
            c = Database.getDatabase().runQuery(q);

            if (c != null && c.moveToNext())
                id = c.getString(0);
        } finally {
            if (c != null) c.close();
        }
        return id;
    }


    private static String randomAttendeeSerial() {
        String id = "-1";

        SqlQuery q = new SqlQuery();

        // DISTINCT collapses the duplicate rows the permission joins produce when an attendee has
        // several permission links.
        q.appendSql("SELECT DISTINCT a.serial AS _id FROM attendees.attendee a ");

        boolean byPermission = Attendee.hasPermissionTables();

        // The joins are added only when the permission tables exist, and the permission filter
        // further down depends on them.
        if (byPermission)
            q.appendSql(" LEFT JOIN attendees.attendee_permission_links AS apl ON a.serial = apl.attendee " +
                    " LEFT JOIN attendees.permission AS p ON p.serial = apl.permission");

        q.appendSql(" WHERE a.active = 1");


        // Only attendees whose first and last names are both present and non-empty can be picked.
        q.appendSql(" AND a.first_name IS NOT NULL" +
                " AND a.last_name IS NOT NULL" +
                " AND a.first_name <> ''" +
                " AND a.last_name <> ''" +
                " ");

        if (byPermission) {
            // escape quotes so permission names cannot break out of the SQL literals
            List<String> permissions = new ArrayList<>();
            for (Object permission : Sync.getPermissions()) {
                // Doubling a single quote is the SQL escape, so o'neil becomes o''neil inside the
                // literal.
                permissions.add(String.valueOf(permission).replace("'", "''"));
            }
            // The LEFT JOIN gives a null permission to attendees with no permission link, so they
            // pass as well as those holding a listed permission; for example, the permissions
            // staff and press give IN ('staff','press').
            q.appendSql(" AND (p.permission IN ('" + TextUtils.join("','", permissions) + "') OR p.permission IS NULL)");
        }

        q.appendSql(" ORDER BY RANDOM() LIMIT 1");

        Cursor c = null;
        try {
            c = Database.getDatabase().runQuery(q);

            if (c != null && c.moveToNext())
                id = c.getString(0);
        } finally {
            if (c != null) c.close();
        }
        return id;
    }

    /**
     * Both "event_type" and "index" map to Index, the banner serial is narrowed to int, and an
     * unrecognised type returns null.
     */
    public static DataObject createDataObject(String type, long serial) {
        DataObject object;
        switch (type) {
            case "event":
                object = new Event(serial);
                break;
            case "event_type":
            case "index":
                object = new Index(serial);
                break;
            case "venue":
                object = new Venue(serial);
                break;
            case "attendee":
                object = new Attendee(serial);
                break;
            case "advertising_banners":
                object = new AdOld((int) serial);
                break;
            case "meeting":
                object = new Meeting(serial);
                break;
            default:
                object = null;
        }

        return object;
    }

    public static String getTypeCode(String table) {
        // Matching ignores case, but an unknown name comes back unchanged in its original case:
        // "Venue" gives "v", while "Speaker" gives "Speaker".
        switch (table.toLowerCase()) {
            case "attendee":
                return "a";
            case "schedule":
            case "event":
                return "e";
            case "venue":
                return "v";
            case "event_type":
            case "index":
                return "et";
        }

        return table;
    }
}
