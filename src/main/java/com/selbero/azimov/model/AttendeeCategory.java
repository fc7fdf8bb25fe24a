/*
 * Attendee categories are read from the attached attendees database. A row query fills the name
 * from the title. A loader lists active categories that have at least one linked attendee,
 * optionally narrowed to a top filter and filtered by the user's permissions.
 * hasMultipleCategories runs that loader synchronously to learn whether more than one category
 * would be listed.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.SQLException;

public class AttendeeCategory extends DataObject {
    
    /**
     * Reads the title of the category whose serial fills the placeholder into the inherited name
     * field.
     */
    private static RowQuery categoryRowQuery = new RowQuery("SELECT title FROM"
            + " attendees.attendee_category WHERE serial = ?1") 
    {
        @Override
        protected void readRow(DataObject data, Cursor c)
                throws SQLException {
            AttendeeCategory ac = (AttendeeCategory)data;
            ac.name = SqliteDB.getStringOrDefault(c, 0, null);
        }
    };

    public AttendeeCategory(long serial) {
        super(serial);
    }

    @Override
    protected void loadData()
    {
        this.categoryRowQuery.hydrate(this);
    }
    
    /**
     * True for the same object, or for another object whose class is exactly AttendeeCategory and
     * whose serial matches. Subclass instances are never equal, because the two classes must be
     * identical.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (this == o) {
            equals = true;
        } else {
            if (o!=null) {                
                Class<?> c1 = o.getClass();
                Class<?> c2 = AttendeeCategory.class;
                if (c2 == c1) {
                    DataObject co = (DataObject)o;
                    equals = !(this.serial != co.serial);
                }
            }
        }
        return equals;
    }
    
    /**
     * Returns null rather than an empty loader when the database is not attached, which
     * hasMultipleCategories checks for. The inner join on attendee_category_links drops categories
     * with no linked attendee. DISTINCT keeps one row per category when several linked attendees
     * qualify.
     */
    public static SqlCursorLoader getCategoryLoader(Context context, String topFilterUid) {
        AttendeeApi aapi = AttendeeApi.getInstance();
        if(!aapi.isDbAttached()) {
            return null;
        }
        
        SqlQuery sq = new SqlQuery();
        sq.appendSql("SELECT distinct ac.serial AS _id, ac.title,"
                + " ac.picture_url FROM attendees.attendee_category as ac"
                + " JOIN attendees.attendee_category_links AS acl on"
                + " category = ac.serial");
        // The top filter joins attendee under alias a and compares the uid without regard to case
        // against the single bound value.
        if (!TextUtils.isEmpty(topFilterUid)) {
            sq.appendSql(" JOIN attendees.attendee AS a"
                    + " ON acl.attendee = a.serial"
                    + " JOIN attendees.attendee_top_filter AS atf ON a.attendee_top_filter_ref = atf.uid AND atf.uid IN ( ? ) COLLATE NOCASE");
            sq.addArg(topFilterUid);
        }
        boolean includePermission = false;
        // The permission join uses a second alias, at, so it works with or without the top-filter
        // join. A category is kept when any linked attendee has no permission link or has a
        // permission from Sync.getPermissions().
        if (Attendee.hasPermissionTables()) {
            includePermission = true;
            sq.appendSql(" JOIN attendees.attendee AS at ON acl.attendee = at.serial");
            sq.appendSql(" LEFT JOIN"
                    + " attendees.attendee_permission_links AS apl"
                    + " ON at.serial = apl.attendee ");

            sq.appendSql(" LEFT JOIN"
                    + " attendees.permission AS p"
                    + " ON p.serial = apl.permission");
        }
        
        sq.appendSql(" WHERE ac.active = 1");
        if (includePermission) {
            sq.appendSql(" AND (p.permission IN ('"
                    + TextUtils.join("','",Sync.getPermissions())
                    + "') OR p.permission IS NULL)");
        }
        sq.appendSql(" ORDER BY ac.sort_order, ac.title");

        return new SqlCursorLoader(context, sq);
    }
    
    public static SqlCursorLoader getCategoryLoader(Context context) {
        return AttendeeCategory.getCategoryLoader(context, null);
    }

    /**
     * Loads the category cursor on the calling thread and reports whether it has more than one
     * row. A null loader, a failed load or a null cursor all give false.
     */
    public static boolean hasMultipleCategories(Context context) {
        boolean result = false;
        
        SqlCursorLoader cl = 
                AttendeeCategory.getCategoryLoader(context);
        if (cl!=null) {
            Cursor c = null;
            try {
                c = cl.loadInBackground();
            } catch (Exception ex) {
                Log.info("AttendeeCategory", "atLeastTwoCategory", ex);
            }
            if (c!=null) {
                result = c.getCount()>1;
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Sets the name and the loaded flag together, so a category built from a title that is already
     * known carries that title.
     */
    public void setName(String name) {
        this.loaded = true;
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name();
    }
    
    @Override
    public String getType() {
        return "attendee_category";
    }
    
    @Override
    public String getTypeLabel() {
        return "/attendees";
    }

    @Override
    public String getTableName() {
        return "attendees.attendee_category";
    }
}
