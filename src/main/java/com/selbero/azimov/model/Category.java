/*
 * Loads one category row by serial from a table chosen at construction, and answers tree questions
 * over that same table through parent_ref: its name and parent, whether it has children, and which
 * descendants within one to three levels are leaves. The row query is built on the first loadData
 * call and reused after that. Tree queries log any failure and fall back to an empty set or false.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

public class Category extends DataObject {
	private int topFilterRef;
	private String sortOrder;
	public static String TAG = "Category";
	private RowQuery rowQuery;
	private String tableName;

	protected void initRowQuery() {
		// readRow reads columns by position 0 to 3, so any change to this SELECT must keep the
		// column order.
		rowQuery = new RowQuery("SELECT name, picture_url, "
				+ " sort_order, top_filter_ref "
				+ " FROM " + tableName + " WHERE serial = ?1") {

			@Override
			protected void readRow(DataObject d, Cursor cursor) throws SQLException {
				Category category = (Category) d;
				category.name = SqliteDB.getStringOrDefault(cursor, 0, null);
				category.pictureBig = SqliteDB.getStringOrDefault(cursor, 1, null);
				category.sortOrder = SqliteDB.getStringOrDefault(cursor, 2, null);
				category.topFilterRef = SqliteDB.readInt(cursor, 3);
			}

		};
	}
	
    public Category(String tableName, long serial) {
        super(serial);
        this.tableName = tableName;
    }

    public static String getName(String tableName, long serial) {
        String sql = "SELECT name FROM " + tableName + " WHERE serial=" + serial;
        return getStringForTable(sql, "");
    }

    public static long getParentRef(String tableName, long serial) {
        String sql = "SELECT parent_ref FROM " + tableName + " WHERE serial=" + serial;
        return getIntValue(sql, 0);
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    public Set<Long> getDefaultLeafCategories(Context context) {
        // A depth of 2 searches children and grandchildren.
        return getLeafCategories(context, 2);
    }

    @Override
    protected void loadData() {
    	// The query text embeds tableName, so it is built lazily, after the constructor has set
    	// the table, and only once per instance.
    	if (rowQuery == null) {
    		initRowQuery();
    	}
    	rowQuery.hydrate(this);
    }

    /**
     * Collects the serials of categories below this one, up to the given depth,
     * that have no children of their own.
     */
    public Set<Long> getLeafCategories(Context context, int depth) {
        Set<Long> ret = new HashSet<Long>();
        Cursor cursor = null;
        try {
            SqlQuery query = new SqlQuery();
            // When the column is missing, "AND 1" keeps the appended conditions valid SQL without
            // filtering anything.
            String filter = "AND 1";
            if (SqliteDB.fieldExists(Database.getDatabase(), getTableName(), "show_in_filters")) {
                filter = " AND show_in_filters=1";
            }

            query.appendSql("SELECT ec.serial FROM " + getTableName() + " ec WHERE ("
                            + "   ec.parent_ref = ? ");
            String serial = Long.toString(getSerial());
            query.addArg(serial);
            // Each extra level adds a nested subquery with its own placeholder, each bound to this
            // serial. Depth 3 binds three arguments, depths above 3 act like 3, and depth 1 or
            // less searches only direct children.
            if (depth > 1) {
                query.appendSql( "   OR ec.parent_ref IN ("
                            + "SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?)");
                query.addArg(serial);
            }
            if (depth > 2) {
                query.appendSql("   OR ec.parent_ref in ("
                            + "SELECT serial FROM " + getTableName() + " WHERE parent_ref IN ("
                                + "SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?))");
                query.addArg(serial);
            }
            // A row counts as a leaf if no row, after the visibility filter, names it as
            // parent_ref. A category whose children are all hidden is therefore a leaf. Result
            // rows are filtered by visibility only when depth exceeds 1.
            query.appendSql(" ) " + (depth > 1 ? filter : "") + " AND ec.serial NOT IN (SELECT parent_ref FROM " + getTableName() + " WHERE 1 " + filter + ")");
            cursor = Database.getDatabase().runQuery(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ret.add(cursor.getLong(0));
                }
                cursor.close();
            }
        } catch (Throwable t) {
            // Any error is logged and whatever serials were already read are returned.
            Log.info(TAG, "getLeavesCategories", t);
        } 

        return ret;
    }

    public boolean hasChildren(Context context) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            cursor = Database.getDatabase().rawQuery("SELECT COUNT(*) FROM " + getTableName() + " WHERE parent_ref=" + getSerial());
            // COUNT(*) yields a single row, so this loop sets ret once.
            while (cursor.moveToNext()) {
                ret = cursor.getInt(0) > 0;
            }
            cursor.close();
        } catch (Throwable t) {
            Log.info(TAG, "hasChildren( " + getSerial() + " )", t);
        }
        return ret;
    }
}
