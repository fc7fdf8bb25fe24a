package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.SQLException;

public class TopFilter extends DataObject {

    /**
     * Columns are read by position, so readRow's indices must follow this SELECT order. An absent
     * color becomes "" rather than null, which getColor treats as white.
     */
    protected static RowQuery rowQuery = new RowQuery("SELECT name, picture_url, picture_thumb_url,color FROM top_filter WHERE serial = ?1") {

        /**
         * Read in a specific row based on the input
         *
         * @param object the object instance
         * @param c      the cursor instance
         */
        @Override
        protected void readRow(DataObject object, Cursor c) throws SQLException {
            TopFilter m = (TopFilter) object;
            m.name = SqliteDB.getStringOrDefault(c, 0, null);
            m.pictureBig = SqliteDB.getStringOrDefault(c, 1, null);
            m.picture = SqliteDB.getStringOrDefault(c, 2, null);
            m.color = SqliteDB.getStringOrDefault(c, 3, "");
        }
    };
    
    private String color = "";
  
    /**
     * -1 is the "all" pseudo-filter and is also returned when nothing has been stored yet.
     */
    public static long getStoredSerial() {
      long serial;
      Prefs prefs = Prefs.getDefault();
      try {
          
          // doing get long throws ClassCastException if entry preference is
          // eg: '-1'
          serial = prefs.getLong("com.selbero.azimov.model.TopFilter.PREF_NAME", -1L);

      } catch (ClassCastException ex) {

          // do a get int if class cast ex caught and re-save preferences
          int i = prefs.getInt("com.selbero.azimov.model.TopFilter.PREF_NAME", -1);
          // Re-saving the int value as a long lets later getLong calls succeed without reaching
          // this catch.
          prefs.putLong("com.selbero.azimov.model.TopFilter.PREF_NAME", i);
          serial = i;
      }
      return serial;
    }
 
    public static long[] getAllSerials(boolean allOption) {
        return querySerials(allOption, "top_filter");
    }
    
    /**
     * Constructor
     */
    public TopFilter(long serial) {
        super(serial);
    }
    
    public static SqlCursorLoader createLoader(final Context context, boolean addAllOption) {
        try {
            SqlQuery query = new SqlQuery();
            if (addAllOption) {
                // quotes in the localized label are doubled so the SQL literal stays intact
                query.appendSql(
                        "SELECT -1 as _id, '" + context.getString(R.string.topfilter_all).replace("'", "''") + "' as name, '', '' UNION ");
            }

            query.appendSql("SELECT serial as _id, name, color, picture_url FROM top_filter");
            return new SqlCursorLoader(context, query);
            
        } catch (Throwable ex) {
            // Any failure yields null, so callers must handle a missing loader.
            return null;
        }
    }

    public static String getNameForSerial(long serial) {
        // -1 has no row in top_filter, so its name comes from resources instead of the table.
        if (serial == -1) {
            return Controller.getAppContext().getString(R.string.topfilter_all);
        }

        return getStringForTable("SELECT name FROM top_filter WHERE serial = " + serial, null);
    }

    /**
     * Get the color for this topfilter
     *
     * @return the color int or {@link Color#WHITE} of the topfilter has no (color)
     */
    public int getColor() {
        // The "all" filter has no row to load, so its color comes from the theme, with white as
        // the fallback.
        if (this.serial == -1) {
            Theme.GetColor topFilterAllColor = Theme.GetColor.of(Controller.getAppContext());
            topFilterAllColor.setDefaultRes(R.color.topfilter_all_color);
            Integer colorInteger = topFilterAllColor.asInteger();
            int color = colorInteger == null ? Color.WHITE : colorInteger;
            
            return color;
        }
        else {
            ensureLoaded();
            try {
                // An empty color means white. parseColor throws IllegalArgumentException on text
                // it cannot read, and that case is handled below.
                return TextUtils.isEmpty(color) ? Color.WHITE : Color.parseColor(color);
                
            } catch (IllegalArgumentException ex) {
                Log.warn("TopFilter", "INVALID color = " + color, ex);
                return Color.WHITE;
            }
        }
    }

    /**
     * Load a topfilter object
     */
    @Override
    protected void loadData() {
        TopFilter.rowQuery.hydrate(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String name() {
        if (this.serial == -1) {
            return Controller.getAppContext().getString(R.string.topfilter_all);
        }
        else {
            return super.name();

        }
    }

    /**
     * Get the name of the table containing this type
     *
     * @return the table name
     */
    @Override
    public String getTableName() {
        return "top_filter";
    }

    /**
     * Select a filter as the set filter
     *
     * @param context
     */
    public static void selectFilter(Context context, long serial) {
        storeSerial(context, serial);
    }

    public static long getSelectedSerial(Context context) {
        return getStoredSerial();
    }

    /**
     * Utility method to store the top filter serial in preferences
     *
     * @param context
     * @param serial
     */
    public static void storeSerial(Context context, final long serial) {
        // This uses the same key as getStoredSerial and is written as a long, so getLong reads it
        // back directly.
        Prefs.getDefault().putLong("com.selbero.azimov.model.TopFilter.PREF_NAME", serial);
    }

    /**
     * Get the serials of the filters in the given table
     *
     * @param tableName the table to read from
     * @return an array of top filter serials
     */
    public static long[] querySerials(boolean addAll, String tableName) {
        // The array starts empty, so a failed query returns an empty array, never null.
        long[] filterSerials = new long[0];
        Cursor cursor = null;
        try {
            final String sql = "SELECT name, serial FROM " + tableName + " ORDER BY sort_order";
            // Build cursor and query the database
            cursor = Database.getDatabase().rawQuery(sql);
            
            if (addAll) {
                // Slot 0 holds -1 and the rows shift up by one. For example, 3 rows give [-1, s0,
                // s1, s2].
                filterSerials = new long[cursor.getCount() + 1];
                filterSerials[0] = -1;
                while (cursor.moveToNext()) {
                    filterSerials[cursor.getPosition() + 1] = cursor.getInt(1);
                }
            }
            else {
                filterSerials = new long[cursor.getCount()];
                while (cursor.moveToNext()) {
                    filterSerials[cursor.getPosition()] = cursor.getInt(1);
                }
            }

        } catch (Throwable ex) {
            Log.info("TopFilter.getTopFilterSerials(" + addAll + ")", ex.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filterSerials;
    }
    /**
     * Return an array of topfilter names
     *
     * @param showAll if true, add the 'all' entry as first element of array
     * @return the array or null
     */
    public static String[] getNames(boolean showAll) {
        return queryNames(showAll, "top_filter", "ORDER BY sort_order");
    }

    public static String[] queryNames(boolean addAll, String tableName, String condition) {
        String[] topFilterNames;
        Cursor cursor = null;
        try {
            // The condition is appended verbatim after the table name, e.g. "ORDER BY sort_order".
            final String sql = "SELECT name, serial FROM " + tableName + " " + condition;
            cursor = Database.getDatabase().rawQuery(sql);

            if (addAll) {
                topFilterNames = new String[(cursor.getCount() + 1)];
                
                topFilterNames[0] = Controller.getAppContext().getString(R.string.topfilter_all);
                while (cursor.moveToNext()) {
                    topFilterNames[cursor.getPosition() + 1] = cursor.getString(0);
                }

            }
            else {
                 topFilterNames = new String[cursor.getCount()];
                while (cursor.moveToNext()) {
                    topFilterNames[cursor.getPosition()] = cursor.getString(0);
                }
                
            }
            return topFilterNames;
        } catch (Throwable ex) {
            Log.info("TopFilter.getTopFilterNames(context, " + addAll + ")", ex.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Unlike querySerials, a failed query here returns null.
        return null;
    }

    /**
     * Get the number of filters (stored in a preference for faster access)
     *
     * @return the number of filters
     */
    public static int getFilterCount() {
        // The count is served through PrefsCache under "topfilter_count". The runnable only
        // supplies the value when it is computed.
        return PrefsCache.getIntCached("topfilter_count", new PrefsCache.IntRunnable() {
            @Override
            public int run() {
                // COUNT comes back as a double and is truncated to int. A failed query gives 0,
                // which makes hasNoFilters return true.
                return getDoubleValue("SELECT COUNT(*) FROM top_filter", 0.0).intValue();
            }
        });
    }

    
    /**
     * @return true if no filters available, else false
     */
    public static boolean hasNoFilters(){
    	return getFilterCount() == 0;
    }
}
