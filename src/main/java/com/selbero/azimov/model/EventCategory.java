/*
 * Loads event category rows, keeps a per-top-filter selection of category ids in preferences, and
 * builds the SQL behind the category list loaders. loadData fills name, picture and top filter
 * reference from rowQuery2, reading columns by position. The selection helpers derive their key
 * from the currently selected top filter, so getSelectedIds and saveSelected always act on that
 * filter's set. Both query builders adapt to the schema: they use the top filter links table when
 * it exists and otherwise compare against cat.top_filter_ref, and they add optional columns or
 * filters only when the column is present.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.listeners.BooleanRunnable;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

public class EventCategory extends Category {
  private int topFilterRef;
  /**
   * readRow reads by index, so the SELECT column order (name, picture_url, top_filter_ref) must
   * stay in step with indexes 0, 1 and 2.
   */
  static final RowQuery rowQuery2 = new RowQuery(
    "SELECT name, picture_url, top_filter_ref FROM event_category WHERE serial = ?1"
  ) {
    @Override
    protected void readRow(DataObject object, Cursor row) throws SQLException {
        EventCategory category = (EventCategory) object;
        category.name = row.getString(0);
        // The fallback passed is null, so pictureBig can end up null.
        category.pictureBig = SqliteDB.getStringOrDefault(row, 1, null);
        category.topFilterRef = row.getInt(2);
    }
  };

  public EventCategory(long serial) {
    super("event_category", serial);
  }
  
  public static long findIdBySerial(long serial) {
      return Category.getParentRef("event_category", serial);
  }
  
  /**
   * Each top filter gets its own key: the fixed prefix with the id appended, so id 7 ends in
   * "SELECTED7".
   */
  public static String selectedPrefsKey(long topFilterId) {
    return "com.selbero.azimov.model.EventCategory.SELECTED" +
      topFilterId;
  }

  /**
   * Removes the stored selection for every serial TopFilter.getAllSerials(true) returns, not only
   * the selected one.
   */
  public static void clearSelected(Context context) {
    for(long topFilterId : TopFilter.getAllSerials(true)) {
      Prefs.getDefault().remove(selectedPrefsKey(topFilterId));
    }
  }
  
  public static String getSelectedKey(Context context) {
      return selectedPrefsKey(TopFilter.getSelectedSerial(context));
  }
  
  /**
   * Parses the comma-separated string saved by saveSelected, e.g. "3,5" gives {3, 5}; repeated ids
   * collapse in the set, and a non-numeric piece makes Long.valueOf throw NumberFormatException.
   */
  public static Set<Long> getSelectedIds(Context context) {
    Set<Long> ids = new HashSet<Long> ();

    //-- load from prefs
    String serializedIds = Prefs.getDefault().getString(getSelectedKey(context), "");
    
    // "".split(",") yields one empty piece that Long.valueOf would reject, so an empty or missing
    // entry must return the empty set before splitting.
    if(serializedIds.length() > 0) {
        //-- split
        String[] idsSplit = serializedIds.split(",");
        for(String id : idsSplit) {
          ids.add(Long.valueOf(id));
        }
    }
    
    return ids;
  }
  
  /**
   * The count query runs inside the runnable handed to PrefsCache under the key
   * "EventCategoryisEmpty"; a count of zero means empty.
   */
  public static boolean isEmpty(Context context) {
    return PrefsCache.getBooleanCached("EventCategory" + "isEmpty" , new BooleanRunnable() {
        @Override
        public boolean run() {
            return DataObject.getDoubleByQuery("SELECT COUNT(*) FROM event_category", 0L) == 0;
        }
        });
  }
  
  public String getBackgroundColor() {
      return this.getExtensionValue("background_color");
  }

  public String getTextColor() {
      return this.getExtensionValue("text_color");
  }

  @Override
  protected final void loadData() {
    rowQuery2.hydrate(this);
  }

  @Override
  public void onPrepare(Context context) {
      
  }

  /**
   * Reads the "picture_url" extension value, not the pictureBig field filled by readRow.
   */
  @Override
  public String getPictureBigUrl() {
      return getExtensionValue("picture_url");
  }
  
  @Override
  public void onPause(Context context) {
  }
  
  /**
   * An empty set stores "", which getSelectedIds reads back as an empty set; the id order follows
   * the set's iteration order.
   */
  public static void saveSelected(Context context, Set<Long> serials) {
    //-- serialize the list to a string using , as a separator
    String serializedSerials = TextUtils.join(",", serials);

    //-- store in prefs
    Prefs.getDefault().putString(getSelectedKey(context), serializedSerials);
  }
  
  @Override
  public String getTableName() {
    return "event_category";
  }
  
  @Override
  public String getPrefix() {
    return "ec";
  }
  
  @Override
  public boolean isHidden() {
    return false;
  }
  
    /**
     * topFilterId -1 means no top filter restriction and parentId -1 means root categories, those
     * never a child at depth above 0 in the closure; any other parentId selects direct children
     * (depth 1). Events are counted through two closure joins, ecc2 linking the category to its
     * descendants, so num_events covers the category and its whole subtree; count(distinct)
     * absorbs the repeated rows the joins produce.
     */
    private static SqlQuery buildQuery(Context context, long topFilterId, long parentId, String categoryFilterQuery, boolean showAllCategory, String extraFilterClause, String extensionJoins, boolean includeChildren, boolean countEvents) {
    
    //-- left join over 1-1 extension tables  
    String joins = extensionJoins == null ? "" : extensionJoins;
    boolean tableExists = SqliteDB.tableExistsCached(Database.getDatabase(), "event_category_top_filter_links");
    if(topFilterId != -1L && tableExists) {
      joins += " JOIN event_category_top_filter_links ON event_category_top_filter_links.event_category = cat.serial AND event_category_top_filter_links.top_filter = " + topFilterId;
    }
    
    //-- top filters
    String topFilterSelection = "";
    if(!tableExists && topFilterId != -1L) {
      topFilterSelection = " AND (cat.top_filter_ref=" + topFilterId + ") ";
    }
    
    //-- category selector
    String parentSelection = 
        parentId == -1L ? " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)" :
       " AND ecc.parent_ref=" + parentId + " AND  ecc.depth = 1 ";

    //-- the ALL category
    String allClause = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '" + context.getString(R.string.all) + "' as name, '', -1, 0, ''";

    //-- group category filter
    String groupFilter = TextUtils.isEmpty(categoryFilterQuery) ? "" : 
        " AND links2.event_category IN (" + categoryFilterQuery + ") ";
    
    // Children come from event_category.parent_ref, not the closure; without includeChildren the
    // column is the literal 0.
    String subCategoriesSubSelect = includeChildren ?
      "group_concat(child.serial) as children" :
       " 0";
    
    // Choosing '' when left_image_url is missing keeps the column count at seven, so cursor
    // indexes and the UNION with the ALL row stay valid.
    String query = "SELECT cat.serial AS _id," +(countEvents ? " count(distinct(links.event)) as num_events," : "0 as num_events,") +
        " cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)," +   subCategoriesSubSelect + 
        (SqliteDB.fieldExists("event_category", "left_image_url") ? 
            " , cat.left_image_url" : 
            ", ''") +
        " FROM event_category AS cat " +
        (includeChildren ? " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial " : "") +
        " LEFT JOIN event_category_closure AS ecc ON ecc.child_ref = cat.serial " +
        " LEFT JOIN event_category_closure AS ecc2 ON ecc2.parent_ref = ecc.child_ref " +
        " LEFT JOIN event_event_category_links AS links ON ecc2.child_ref = links.event_category " +
        (TextUtils.isEmpty(categoryFilterQuery) ? "" : " LEFT JOIN event_event_category_links AS links2 ON links2.event = links.event ") +//-- for group filtering
        (joins != null ? joins : "") +
        " WHERE 1 " +
        topFilterSelection +
        parentSelection +
        extraFilterClause +
        groupFilter +
        " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";
    
    SqlQuery sqlQuery = new SqlQuery();  
    sqlQuery.appendSql(showAllCategory ? (allClause + " UNION " + query) : query);
    return sqlQuery;
  }
  
  public static String getNameForSerial(long categorySerial) {
      return Category.getName("event_category", categorySerial);
  }
  
  /**
   * Creates a loader for the event categories.
   */
  public static SqlCursorLoader loadCategories(Context context, long topFilterId, long parentId, String categoryFilterQuery, boolean showAllCategory, String extraJoinsAndWhere) {
      // Adds the show_in_list filter only when that column exists, and asks for event counts with
      // no children column.
      return loadCategoriesWithQuery(context, topFilterId, parentId, categoryFilterQuery, showAllCategory, SqliteDB.fieldExists(Database.getDatabase(), 
	      "event_category", "show_in_list") ? " AND cat.show_in_list = 1" : "",
      extraJoinsAndWhere, false, true);    
  }
  
  public static SqlCursorLoader loadFilterCategories(Context context, long topFilterId, long parentId) { 	
    return loadFilterCategoriesWithQuery(context, topFilterId, parentId, SqliteDB.fieldExists(Database.getDatabase(), "event_category",
            "show_in_filters") ? " AND cat.show_in_filters = 1" : "");
      }  
  
  /**
   * Differs from buildQuery: the parent is matched on cat.parent_ref rather than the closure,
   * num_events is always 0, there is no ALL row, children are concatenated with DISTINCT, and rows
   * with a null or empty name are dropped.
   */
  private static SqlCursorLoader loadFilterCategoriesWithQuery(Context context, long topFilterId, long parentId, String extraFilterClause) {
	    
	String joins = "";
	boolean tableExists = SqliteDB.tableExistsCached(Database.getDatabase(), "event_category_top_filter_links");
	if(topFilterId != -1L && tableExists) {
	  joins += " JOIN event_category_top_filter_links ON event_category_top_filter_links.event_category = cat.serial AND event_category_top_filter_links.top_filter = " + topFilterId;
	}
	
	//-- top filters
	String topFilterSelection = "";		
	if(!tableExists && topFilterId != -1L) {
	  topFilterSelection = " AND (cat.top_filter_ref=" + topFilterId + ") ";
	}

	//-- category selector
	String parentSelection = 
	    parentId == -1L ? " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)" :
	   " AND cat.parent_ref = " + parentId + " ";
	
	String query = "SELECT cat.serial AS _id, 0 as num_events, cat.name, cat.picture_url, IFNULL(cat.sort_order, 0),"
	    + "group_concat(DISTINCT child.serial) as children"
	    +
	    (SqliteDB.fieldExists("event_category", "left_image_url") ?
		" , cat.left_image_url" :
		", ''") +
	    " FROM event_category AS cat " +
	    " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial " +
	    " LEFT JOIN event_event_category_links AS links ON cat.serial = links.event_category " +		  
	    (joins != null ? joins : "") +
	    " WHERE 1 " +
	    topFilterSelection +
	    parentSelection +
	    extraFilterClause + " AND cat.name is not NUll AND cat.name !=''" +
	    " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";
	
	SqlQuery sqlQuery = new SqlQuery();
	sqlQuery.appendSql(query);		  
	return new SqlCursorLoader(context, sqlQuery);
  }
  
  /**
   * showNumEvents fills buildQuery's includeChildren parameter, so it controls the children
   * column, not counting.
   */
  private static SqlCursorLoader loadCategoriesWithQuery(Context context, long topFilterId, long parentId, String categoryFilterQuery, boolean showAllCategory, String extraFilterClause, String extensionJoins, boolean showNumEvents, boolean countEvents) {
      return new SqlCursorLoader(context, buildQuery(context, topFilterId, parentId, categoryFilterQuery, showAllCategory, extraFilterClause, extensionJoins, showNumEvents, countEvents));    
  }
}
