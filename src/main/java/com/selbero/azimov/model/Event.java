package com.selbero.azimov.model;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.favorite.FavoriteManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

/**
 * The events class provides information for a single event from the database.
 */

public class Event extends EventObj
    implements Serializable {

  /**
   * Built once by getProjection and shared by every query until clearProjectionCache resets it.
   */
  private static Projection defaultProjection;
  /**
   * Built on the first load and shared by all events. The optional columns it checks are resolved
   * only at that time.
   */
  private static RowQuery rowQuery;
  /**
   * Every query that selects this projection must join venue and the venue alias main_parent, or
   * the venue columns will not resolve. findCurrentPosition looks up "event.time_start" and
   * "event.time_stop" here by exact text, so renaming them breaks that lookup.
   */
  protected static final Projection baseProjection = new Projection("event.serial _id",
                                                                   "event.name",
                                                                   "event.time_start",
                                                                   "event.time_stop",
                                                                   "event.show_whatson",
                                                                   "event.picture_url",
                                                                   "event.subtitle",
                                                                   "event.time_display",
                                                                   "event.access_restriction",
                                                                   "event.access_effect",
                                                                   "event.registration_requirement",
                                                                   "event.original_serial",
                                                                   "event.display_style",
                                                                   "event.tickets_url",
                                                                   "event.name_index",
                                                                   "venue.serial",
                                                                   "venue.address_street",
                                                                   "venue.name",
                                                                   "venue.gps_lat",
                                                                   "venue.gps_long",
                                                                   "venue.picture_url",
                                                                   "main_parent.name"
                                                                   );
  private boolean showWhatsOn;
  private boolean registrationRequired;
  Date startTime;
  Date stopTime;
  int eventType;
  int venueSerial;
  private String groupEvent;
  private int favoritable;
  private List<String> categorySerials;
  /**
   * Used when the details_display_type column is null.
   */
  private String detailsDisplayType = "e";
  int topFilterRef;

  /**
   * Creates a new event object.
   *
   * @param serial the serial for the event.
   */
  public Event(long serial) {
    super(serial, "event");
  }

  /**
   * Clears the events default projection.
   */
  public static void clearProjectionCache() {
    // Call this whenever the schema or CONFIG changes, because the optional columns are chosen
    // only when the projection is built.
    defaultProjection = null;
  }
  
  /**
   * Formats the events start time for display, e.g. "Tonight 8:00 PM EST".
   * @return the formatted start time
   */
  private String formatStartTimeAndDate() {
    int labelRes = -1;
    int nowTime;
    int nowDay;
    int startTime;
    int startDay;
    int tomorrowDay;
    int yesterdayDay;
    String formattedStartTime= "";
    int cutOffHour = DateUtil.getConfiguredValue();
    Calendar now = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
    nowTime = now.get(Calendar.HOUR_OF_DAY);
    nowDay = now.get(Calendar.DATE);
    // The calendar is created in UTC and then switched to the event zone, so HOUR_OF_DAY and DATE
    // below read the event's local clock, not the device's.
    Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    start.setTime(this.startTime);
    start.setTimeZone(DateUtil.getConfiguredTimeZone());
    startTime = start.get(Calendar.HOUR_OF_DAY);
    startDay = start.get(Calendar.DATE);

    Calendar tomorrow = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
    tomorrow.add(Calendar.DATE, 1);
    tomorrowDay = tomorrow.get(Calendar.DATE);

    Calendar yesterday = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
    yesterday.add(Calendar.DATE, -1);
    yesterdayDay = yesterday.get(Calendar.DATE);

    // today
    if (nowDay == startDay) {
      if (startTime == nowTime) {
        labelRes = R.string.now;


      } else if (startTime < cutOffHour && nowTime > cutOffHour) {
        labelRes = R.string.last_night;

      } else if (startTime > 17) {
        labelRes = R.string.tonight;

      } else if (nowTime < cutOffHour) {
        labelRes = R.string.coming_up_today;

      } else {
        labelRes = R.string.today;

      }
// tomorrow                    
    } else if (startDay == tomorrowDay) {
      // An early-hours event dated tomorrow is still part of tonight once now is past the cut-off.
      // For example, with a cut-off of 4, a 1 AM start seen at 10 PM reads as "Tonight".
      if (startTime < cutOffHour && nowTime >= cutOffHour) {
        labelRes = R.string.tonight;

      } else if (startTime > 17) {
        labelRes = R.string.tomorrow_night;

      } else {
        labelRes = R.string.tomorrow;

      }
// yesterday     
    } else if (startDay == yesterdayDay) {
      // Now is still before the cut-off, so an event from yesterday after the cut-off happened
      // earlier in the current day.
      if (startTime > cutOffHour && nowTime < cutOffHour) {
        labelRes = R.string.earlier_today;

      } else if (startTime >= cutOffHour) {
        labelRes = R.string.yesterday;
      } else {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMdd", Locale.getDefault());
        formattedStartTime = dateFormat.format(start.getTime());
      }
// all other dates     
    } else {
      SimpleDateFormat dateFormat = new SimpleDateFormat("MMMdd", Locale.getDefault());
      formattedStartTime = dateFormat.format(start.getTime());
    }

    // When a label was chosen, it replaces any date text; the clock time is always appended after
    // it.
    if (labelRes != -1) {
      formattedStartTime = Controller.getInstance().getString(labelRes);
    }


    // add time in 12 hour format
    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a z", Locale.getDefault());  // e.g. "4:30 PM EST"

    // set the time zone of the event
    dateFormat.setTimeZone(DateUtil.getConfiguredTimeZone());
    String time = dateFormat.format(start.getTime());
    // For example, a start at 20:00 seen at 14:00 on the same day gives "Tonight 8:00 PM EST".
    formattedStartTime += " " + time;

    return formattedStartTime;
  }

  /**
   * Gets the events default projection.
   *
   * @return the projection.
   */
  public static Projection getProjection() {
    // The optional columns depend on CONFIG and on which event columns this database has, so the
    // result is cached only after both are checked.
    if (defaultProjection == null) {
      Projection projection = new Projection(baseProjection.getNames());

      // add a check for video and music links
      if (CONFIG.showMediaLinks()) {
        projection.add("(" 
            + DataObject.buildDataExtensionValueQuery("videos", "event.serial", "event") 
            + ") AS video_link");
        projection.add("(" 
            + DataObject.buildDataExtensionValueQuery("music", "event.serial", "event") 
            + ") AS music_link");
      }

      if (CONFIG.showCategoryColors()) {
        // collect the background colors of the event's categories
        projection.add("GROUP_CONCAT(main_event_category.background_color, ',') main_event_category__background_color");
      }

      if (SqliteDB.fieldExists("event", "event.top_right_image_url")) {
        projection.add("event.top_right_image_url");
      }

      if (SqliteDB.fieldExists("event", "event.left_image_url")) {
        projection.add("event.left_image_url");
      }
      
      if (SqliteDB.fieldExists("event", "event.is_tba")) {
        projection.add("event.is_tba");
      }

      defaultProjection = projection;
    }
    return defaultProjection;
  }

  /**
   * Unlike getProjection, this builds a new projection on every call.
   */
  public static Projection getIndexProjection() {
    Projection projection = new Projection(Index.getProjection().getNames());
    projection.add("entity.name entity_name");
    return projection;
  }

  private void initRowQuery() {
    if (rowQuery != null) {
      return;
    }

    // The SELECT order must match the column indices read in readRow below; adding or moving a
    // column shifts every later index.
    String collumns = "SELECT "
        + "e.name,"
        + " e.time_start,"
        + " e.time_stop,"
        + " e.event_type,"
        + " e.venue,"
        + " COALESCE( CASE e.picture_url WHEN '' THEN null ELSE e.picture_url END, et.picture_url ),"
        + " e.top_filter_ref,"
        + " e.show_whatson,"
        + SqliteDB.aliasColumn("event", "favoritable", "1", "e.favoritable") + ","
        + " e.registration_requirement,"
        + SqliteDB.aliasColumn("event", "is_tba", "0", "is_tba") + ","
        + " e.group_event,"
        + " e.picture_big_url,"
        + " e.original_serial,"
        + " e.details_display_type"
        + " FROM event AS e"
        + " LEFT JOIN event_type AS et"
        + " ON e.event_type = et.serial"
        + " WHERE e.serial = ?1";

    rowQuery = new RowQuery(collumns) {

      @Override
      protected void readRow(DataObject object, Cursor c)
          throws SQLException {
        Event event = (Event) object;
        event.name = SqliteDB.getStringOrDefault(c, 0, null);
        event.startTime = SqliteDB.getDate(c, 1);
        event.stopTime = SqliteDB.getDate(c, 2);
        event.eventType = c.getInt(3);
        event.venueSerial = c.getInt(4);
        event.pictureBig = SqliteDB.getStringOrDefault(c, 5, null);
        event.topFilterRef = c.getInt(6);
        event.showWhatsOn = c.getInt(7) == 1;
        // The event is disabled only when the value is exactly "0"; null or any other text leaves
        // it enabled.
        event.enabled = !TextUtils.equals(c.getString(8), "0");
        event.favoritable = MathUtil.parseIntOrDefault(c.getString(8), 0);
        event.registrationRequired = c.getInt(9) == 1;
        event.groupEvent = c.getString(11);
        event.picture = c.getString(12);
        event.originalSerial = c.getString(13);
        // Falls back to "e", the same default as the field.
        event.detailsDisplayType = SqliteDB.getStringOrDefault(c, 14, "e");
      }
    };
  }

  /**
   * Gets the events original serial
   *
   * @param serial the events serial
   * @return the original serial
   */
  public static String queryOriginalSerial(long serial) {
    return DataObject.getStringForTable("SELECT original_serial FROM event WHERE serial = '" + serial + "'", null);
  }

  /**
   * Gets the events serial by its original serial.
   *
   * @param originalSerial the serial to search for.
   * @return the serial
   */
  public static long getIdFromSerial(String originalSerial) {
    return DataObject.findSerialByOriginal("event", originalSerial);
  }

  /**
   * Gets the category group names used by events.
   *
   * @param context the application context.
   * @return the group names.
   */
  public static String[] getGroupNames(Context context) {
    try {
      // Events with no category link get the default group name. Grouping on eecl.group_name folds
      // all such events into one row.
      String query = "SELECT IFNULL(eecl.group_name,'" + SEMANTICS.getDefaultGroupName() + "')"
          + " FROM event e"
          + " LEFT JOIN event_event_category_links eecl"
          + " ON eecl.event = e.serial"
          + " LEFT JOIN event_category ec"
          + " ON ec.serial = eecl.event_category"
          + " GROUP BY eecl.group_name"
          + " ORDER BY ec.sort_order, eecl.group_name";

      Cursor cursor = Database.getDatabase().rawQueryWithArgs(query, (String[]) null);
      if (cursor != null) {
        String[] result = null;
        // Returns null, not an empty array, when there are no rows or the query fails.
        if (cursor.getCount() > 0) {
          result = new String[cursor.getCount()];
          int i = 0;
          while (cursor.moveToNext()) {
            result[i] = cursor.getString(0);
            i++;
          }
        }
        cursor.close();
        return result;
      }
    } catch (Throwable t) {
      Log.error("Event", ".groupNames()", t);
    }

    return null;
  }

  /**
   * Returns this event and every event sharing its group_event, one row per event, in start order.
   */
  private SqlQuery buildListQuery(Context context) {
    SqlQuery sql = new SqlQuery();
    boolean hasAllowed = SqliteDB.tableExists(Database.getDatabase(),"Allowed");
    String allowedColumns = hasAllowed ? ", allowed" : "";
    
    sql.appendSql("SELECT DISTINCT " + getProjection().joinNames() + allowedColumns + " FROM event");
    if (hasAllowed) {
      sql.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
    }
    sql.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
    sql.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
    
    if (CONFIG.showCategoryColors()) {
      if (CONFIG.includeUncategorizedEvents()) {
        // With uncategorized events included, both joins are LEFT so events without a coloured
        // category stay in the list; otherwise the inner joins drop them.
        sql.appendSql(" LEFT");
      }
      sql.appendSql(" JOIN event_event_category_links AS main_event_event_category_links "
          + "ON main_event_event_category_links.event = event.serial");
      if (CONFIG.includeUncategorizedEvents()) {
        sql.appendSql(" LEFT");
      }
      sql.appendSql(" JOIN event_category AS main_event_category "
          + "ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
    }
    
    sql.appendSql(" WHERE (event.serial = ?");
    // Arguments are bound in append order, so this serial must be added before the group_event
    // argument.
    sql.addArg(Long.toString(getSerial()));
    String groupEvent = getGroupEvent();
    if (!TextUtils.isEmpty(groupEvent)) {
      sql.appendSql(" OR event.group_event = ?");
      sql.addArg(groupEvent);
    }
    sql.appendSql(")");
    if (hasAllowed) {
      sql.appendSql(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
    }
    sql.appendSql(" GROUP BY event.serial");
    sql.appendSql(" ORDER BY event.time_start");
    return sql;
  }

  /**
   * Gets a list of categories for this event.
   *
   * @return cursor with category serials.
   */
  public Cursor getCategories() {
    try {
      String query = "SELECT DISTINCT event_category as _id FROM event_event_category_links where event = ?1";
      String[] args = {String.valueOf(getSerial())};

      return (Database.getDatabase().rawQueryWithArgs(query, args));
    } catch (Throwable t) {
      Log.error("Event", "categories()", t);
      return null;
    }
  }

  /**
   * Gets the events event type serial.
   *
   * @return the type serial.
   */
  public int getEventType() {
    // Falls back to the link table only when the row gave 0. A result of 0 there is not cached, so
    // the lookup repeats on each call.
    ensureLoaded();
    if (eventType == 0) {
      eventType = (int) DataObject.getDoubleByQuery("SELECT event_type FROM event_event_type_links WHERE event=" + getSerial(), 0);
    }
    return eventType;
  }

  public List<String> getCategoriesSerials() {
    // The list is cached after the first call, including when the query failed.
    if (categorySerials == null) {
      Cursor cursor = getCategories();
      categorySerials = new ArrayList<String>();
      try {
        // A null cursor throws here and is caught below, leaving an empty list that then stays
        // cached.
        while (cursor.moveToNext()) {
          String s = cursor.getString(0);
          if (!TextUtils.isEmpty(s)) {
            categorySerials.add(s);
          }
        }
      } catch (Exception e) {
        Log.warn("Event", "Exception in getCategoriesSerials()", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return categorySerials;
  }

  /**
   * Gets the first category with a color related to the event.
   *
   * @return the category
   */
  public EventCategory getCategoryWithColor() {
    // Older databases may lack the colour column. This returns null instead of failing the query.
    if (!SqliteDB.fieldExists("event_category", "event_category.background_color")) {
      return null;
    }
    try {
      String query = "SELECT event_category.serial FROM event_category " +
          "JOIN event_event_category_links ON event_category = event_category.serial " +
          "WHERE event = ?1 AND event_category.background_color IS NOT NULL LIMIT 1";
      String[] arguments = {String.valueOf(getSerial())};

      Cursor cursor = Database.getDatabase().rawQueryWithArgs(query, arguments);
      try {
        if (cursor.getCount() > 0) {
          //
          // There is an event category with a color, we read the first entry if such.
          //

          cursor.moveToFirst();
          // Only the first matching category is returned, whichever row SQLite yields first.
          return new EventCategory(cursor.getInt((0)));
        }
      } finally {
        cursor.close();
      }

    } catch (Throwable t) {
      Log.error("Event", "getCategoryWithColor()", t);
    }

    return null;
  }


  /**
   * Gets the formatted time display string.
   *
   * @return the formatted time string
   */
  public String getDateString() {
    return formatDatesWithDefaults(getStartTime(), getStopTime(), null);
  }

  /**
   * Gets the events time display value.
   * <p/>
   * <p>If a custom string is available it's used else the default format is used.</p>
   *
   * @return the time display value
   */
  public String getTimeDisplay() {
    String timeDisplay = getCustomTimeDisplay();
    if (TextUtils.isEmpty(timeDisplay)) {
      return getDateString();
    }
    return timeDisplay;
  }

  /**
   * Gets the custom string that defines the time display to show users.
   *
   * @return the time display string if available. If no valid value is found an empty string is
   * returned.
   */
  public String getCustomTimeDisplay() {
    // Without the column this returns an empty string, so getTimeDisplay falls back to the
    // formatted date range.
    if (!SqliteDB.fieldExists(Database.getDatabase(), "event", "time_display")) {
      return "";
    }
    return getStringOrDefault("time_display", "");
  }

  /**
   * Gets the group event shared by related events.
   *
   * @return the group event.
   */
  public String getGroupEvent() {
    ensureLoaded();
    return groupEvent;
  }

  /**
   * Gets if the event is in the past.
   *
   * @return true if the event is in the past.
   */
  public boolean isPast() {
    ensureLoaded();
    // Based on the start time only, so an event that has started but not yet ended already counts
    // as past.
    return startTime != null && startTime.before(DateUtil.now());
  }

  /**
   * Gets if the event requires registration.
   *
   * @return true if the event requires registration.
   */
  /**
   * The reminder notification's text: the start date and time
   */
  public String getReminderText() {
    return DateUtil.createDateTimeFormat(DateUtil.getConfiguredTimeZone()).format(getStartTime());
  }

  public boolean isRegistrationRequired() {
    ensureLoaded();
    return registrationRequired;
  }

  /**
   * Gets the related events string.
   *
   * @return the related events string
   */
  public String getRelatedEvents() {
    return getExtensionValue("related_events");
  }

  /**
   * @return the duration, or -1 if start or stop time is missing
   */
  public long getDuration() {
    // The result is in milliseconds. For example, 10:00 to 11:30 gives 5400000.
    Date stopTime = getStopTime();
    Date startTime = getStartTime();

    if (stopTime != null && startTime != null) {
      return stopTime.getTime() - startTime.getTime();
    } else {
      return -1;
    }

  }

  /**
   * Gets the event start time.
   *
   * @return the start time.
   */
  public Date getStartTime() {
    ensureLoaded();
    return startTime;
  }


  /**
   * Gets the event stop time.
   *
   * @return the stop time.
   */
  public Date getStopTime() {
    ensureLoaded();
    return stopTime;
  }
  

  /**
   * Gets the top filter ref if any.
   *
   * @return the reference
   */
  public int getTopFilterRef() {
    ensureLoaded();
    return topFilterRef;
  }
  
  /**
   * Gets the venue serial of the events venue.
   *
   * @return the venue serial
   */
  public long getVenueSerial() {
    ensureLoaded();
    return venueSerial;
  }

  @Override
  protected void loadData() {
    initRowQuery();
    rowQuery.hydrate(this);
  }

  @Override
  public void onPrepare(final Context context) {
    SyncFavorite<Event> fav = new SyncFavorite<>(new Date(), this, 0);
    FavoriteManager favManager = new FavoriteManager();
    favManager.addFavorite(fav, 0, null);
  }

  @Override
  public void onPause(final Context context) {
    SyncFavorite<Event> fav = new SyncFavorite<>(new Date(), this, 1);
    FavoriteManager favManager = new FavoriteManager();
    favManager.addFavorite(fav, 0, null);
  }

  /**
   * Returns the events details display type.
   *
   * @return string The details display type.
   */
  @Override
  public String getDetailsDisplayType() {
    ensureLoaded();
    return this.detailsDisplayType;
  }

  @Override
  public int getSortOrder() {
    ensureLoaded();
    return this.favoritable;
  }

  /**
   * Creates an event loader
   *
   * @param context the application context
   * @return the loader
   */
  public SqlCursorLoader getListLoader(Context context) {
    SqlQuery sql = buildListQuery(context);
    return new SqlCursorLoader(context, sql);
  }

  /**
   * Creates a sponsor loader for this event.
   *
   * @param context the application context
   * @return the loader
   */
  public SqlCursorLoader getSponsorsLoader(Context context) {
    String sql = "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url"
        + "  FROM sponsor_event_links as link"
        + " JOIN sponsor ON link.sponsor = sponsor.serial"
        + "  WHERE link.event = ?1";
    String[] args = new String[]{String.valueOf(getSerial())};

    return new SqlCursorLoader(context, Database.getDatabase().getDatabase(), sql, args);
  }

  /**
   * Creates an event loader of child events.
   *
   * @param context the application context
   * @return the loader
   */
  public SqlCursorLoader getChildrenLoader(Context context) {
    SqlQuery sql = new SqlQuery();
    boolean hasAllowed = SqliteDB.tableExists(Database.getDatabase(),"Allowed");
    String allowedColumns = hasAllowed ? ", allowed" : "";
    
    sql.appendSql("SELECT DISTINCT " + getProjection().joinNames() + allowedColumns + " FROM event");
    sql.appendSql(" JOIN event_event_links ON event_event_links.event_child = event.serial");
    
    // Same category join rules as buildListQuery: LEFT only when uncategorized events are
    // included.
    if (CONFIG.showCategoryColors()) {
      if (CONFIG.includeUncategorizedEvents()) {
        sql.appendSql(" LEFT");
      }
      sql.appendSql(" JOIN event_event_category_links AS main_event_event_category_links "
          + "ON main_event_event_category_links.event = event.serial");
      if (CONFIG.includeUncategorizedEvents()) {
        sql.appendSql(" LEFT");
      }
      sql.appendSql(" JOIN event_category AS main_event_category "
          + "ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");        
    }
    sql.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
    sql.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
    if (hasAllowed) {
      sql.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
    }
    sql.appendSql(" WHERE event_event_links.event_parent = ?");
    sql.addArg(Long.toString(getSerial()));
    if (hasAllowed) {
      sql.appendSql(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
    }
    sql.appendSql(" GROUP BY event.serial");  
    // Children that start at the same time are ordered by their own sort_order.
    sql.appendSql(" ORDER BY event.time_start , event.sort_order");
    return new SqlCursorLoader(context, sql);
  }

  /**
   * Returns the name of the object.
   *
   * @return string name value
   */
  @Override
  public String name() {
    ensureLoaded();
    // A missing name falls back to the name of the event's type.
    if (name == null) {
      name = new Index(getEventType()).name();
    }
    return name;
  }

  /**
   * Gets a cursor loader for tickets.
   *
   * @param context the application context
   * @return the ticket loader.
   */
  public Loader<Cursor> getTicketsLoader(Context context) {
    SqlQuery sql = new SqlQuery();

    sql.appendSql("SELECT event.serial as _id,"
        + "event.price as price,"
        + " event.tickets_url as ticket_url,"
        + "event.time_start as date,"
        + "venue.name as venue"
        + "  FROM event"
        + "  LEFT JOIN venue ON event.venue = venue.serial"

        // Note: using ?1 to fetch all records that have the same serial  
        // or a group_event as the current event. Example: events A, B and C 
        // are group_event 'description' and only A has the tickets info. Here
        // we'll use the info from A if they're looking at B or C too.
        + " WHERE (event.serial = ?1 "
        + " OR group_event = (SELECT group_event from event WHERE event.serial = ?1)) "
        + " AND (event.price <> ''"
        + " OR event.tickets_url <> '')"
        + "  "
        + " ORDER BY time_start");

    // add the param
    sql.addArg("" + getSerial());
    // The single argument binds both uses of ?1 above. Rows with both price and tickets_url empty
    // or null are left out.
    return new SqlCursorLoader(context, sql);
  }

  @Override
  public boolean isHidden() {
    return EventFavorites.isEventFavorite(serial);
  }

  @Override
  public void openInNavigation() {
    // Unless CONFIG forces event details, an event whose type cannot be opened navigates to the
    // type's Index instead.
    if (!CONFIG.forceDetailEventView()) {
      long eventTypeSerial = Event.getEventTypeById(this.serial);
      if (!EventObj.canOpenEvent(this.serial, eventTypeSerial)) {
        Index index = new Index(eventTypeSerial);
        index.openInNavigation();
        return;
      }
    }
    super.openInNavigation();
  }

  /**
   * Returns the Events original serial.
   *
   * @return string The original serial.
   */
  @Override
  public String getOriginalSerial() {
    ensureLoaded();
    return this.originalSerial;
  }

  @Override
  public String getPictureUrl() {
    // Falls back to the event type's big picture. If that is also empty, the lookup runs again on
    // the next call.
    if (TextUtils.isEmpty(this.picture)) {
      this.picture = getStringValue("SELECT et.picture_big_url "
          + " FROM event AS e"
          + " LEFT JOIN event_type AS et"
          + " ON e.event_type = et.serial"
          + " WHERE e.serial = " + getSerial(), (String) null);
    }
    return this.picture;
  }

  private boolean isOnOrBefore(Date date, Date date2) {
    return date.before(date2) || date.equals(date2);
  }

  /**
   * Format a start & stop string UTC of a event for display.
   *
   * @param start string representation of start date UTC
   * @param stop string representation of stop date UTC
   * @return the date formatted for display only.
   */
  public static String formatDateStrings(String start, String stop, String strOverride) {
    // A null input string yields a null date; a null start then formats as the "no time" text.
    Date startDate = start == null ? null : DateUtil.parseUtcDateTime(start);
    Date stopDate = stop == null ? null : DateUtil.parseUtcDateTime(stop);
    return formatDatesWithDefaults(startDate, stopDate, strOverride);
  }

  public SqlCursorLoader createTypesLoader(Context context) {
    return createTypesLoader(context, false);
  }

  public static String formatDates(Date startDate, Date stopDate, String overrideString) {
    SimpleDateFormat format = DateUtil.createEventTimeFormat(DateUtil.getConfiguredTimeZone());
    return formatDateRange(startDate, stopDate, format, format, overrideString);
  }

  public static boolean hasSpeakers(String query, long serial) {
    boolean retVal = false;

    try {
      // The query must take exactly one argument, the serial. It counts as a match only when the
      // first column of the first row is greater than zero; any error returns false.
      Cursor cursor = Database.getDatabase().rawQueryWithArgs(query, new String[]{Long.toString(serial)});
      if (cursor != null) {
        // a count greater than zero in the first row means a match
        if (cursor.getCount() > 0) {
          if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
              retVal = true;
            }
          }
        }
        cursor.close();
      }
    } catch (Throwable t) {
      Log.error("Event", "hasSpeakers", t);
    }
    return retVal;
  }

  public boolean overlaps(Event event) {
    boolean overlap = false;
    Date otherStartTime = event.startTime;
    Date otherStopTime = event.stopTime;
    // If any of the four times is null, the events never overlap.
    if (otherStartTime != null && otherStopTime != null && this.startTime != null && this.stopTime != null) {
      if (isOnOrAfter(otherStartTime, this.startTime)) {
        if (isOnOrBefore(event.startTime, this.stopTime)) {
          overlap = true;
        }
      }

      if (isOnOrBefore(event.startTime, this.startTime)) {
        if (isOnOrAfter(event.stopTime, this.startTime)) {
          overlap = true;
        }
      }
    }

    return overlap;
  }

  /**
   * Returns an eventype serial from an event serial.
   *
   * @param serial the event serial.
   * @return the eventtype serial.
   */
  public static long getEventTypeById(long serial) {
    return new Event(serial).getEventType();
  }

  /**
   * Returns true when date is equal to or later than date2.
   */
  private boolean isOnOrAfter(Date date, Date date2) {
    return date.after(date2) || date.equals(date2);
  }

  /**
   * whereClause must begin with " AND", because it is appended after "WHERE 1 ". The Allowed
   * filter below likewise begins with AND.
   */
  public static SqlCursorLoader createEventsLoader(Context context, String whereClause) {
    SqlQuery sql = new SqlQuery();
    boolean hasAllowed = SqliteDB.tableExists(Database.getDatabase(),"Allowed");
    String allowedColumns = hasAllowed ? ", allowed" : "";
    
    sql.appendSql("SELECT " + getProjection().joinNames() + allowedColumns + " FROM event");
    sql.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
    sql.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
    
    // 
    // Once we have the projection, we join in the categories so that a color can be painted
    // beside the list item.
    // 
    if (CONFIG.showCategoryColors()) {
      boolean leftJoin = CONFIG.includeUncategorizedEvents();
      if (leftJoin) {
        sql.appendSql(" LEFT");
      }
      sql.appendSql(" JOIN event_event_category_links AS main_event_event_category_links "
          + "ON main_event_event_category_links.event = event.serial");
      if (leftJoin) {
        sql.appendSql(" LEFT");
      }
      sql.appendSql(" JOIN event_category AS main_event_category "
          + "ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
    }

    if (hasAllowed) {
      sql.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
    }
    if (!TextUtils.isEmpty(whereClause)) {
      // "WHERE 1" is always true, so each condition can be appended as " AND ...".
      sql.appendSql(" WHERE 1 ");
      sql.appendSql(whereClause);
    }
    if (hasAllowed) {
      sql.appendSql(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
    }
    sql.appendSql(" GROUP BY event.serial");
    sql.appendSql(" ORDER BY event.time_start, event.name");
    return new SqlCursorLoader(context, sql);
  }

  /**
   * Format a start & stop time (UTC) of a event for display.
   *
   * @param start date UTC
   * @param stop date UTC
   * @return the date formatted for display only.
   */
  public static String formatDatesWithDefaults(Date start, Date stop, String overrideString) {
    SimpleDateFormat startFormatter = DateUtil.createDateTimeFormat(DateUtil.getConfiguredTimeZone());
    SimpleDateFormat stopFormatter = DateUtil.createEventTimeFormat(DateUtil.getConfiguredTimeZone());

    return formatDateRange(start, stop, startFormatter, stopFormatter, overrideString);
  }

  /**
   * Returns an AgendaObj reference for this event.
   * 
   * @return AgendaObj
   */
  @Override
  public AgendaObj getAgendaObj() {
    return new EventAgenda(this);
  }

  /**
   * Returns a formatted date range, date period with override string and formatters passed in.
   *
   * @param start start date
   * @param stop stop date
   * @param startFormatter formatter for the start date
   * @param stopFormatter formatter for the stop date
   * @param overrideString returned as is when not empty
   * @return formatted date range.
   */
  public static String formatDateRange(Date start, Date stop, SimpleDateFormat startFormatter, SimpleDateFormat stopFormatter, String overrideString) {
    // A non-empty override string is returned as is; no formatting or time zone is applied.
    if (!TextUtils.isEmpty(overrideString)) {
      return overrideString;
    }

    String time;

    if (start != null) {

      // When end times are hidden, the stop date is dropped, so only the start is shown.
      if (!Boolean.valueOf(CONFIG.showEventEndTime())) {
        stop = null;
      }

      time = startFormatter.format(start);

      if (stop != null) {
        time = time + " \u2013 " + stopFormatter.format(stop);
      }

      // add in the timezone
      TimeZone timeZone = DateUtil.getConfiguredTimeZone();
      SimpleDateFormat formatter = DateUtil.createDateTimeFormat(timeZone);
      String formattedDate = formatter.format(start);

      TimeZone currentTimeZone = DateUtil.getDefaultTimeZone();
      formatter = DateUtil.createDateTimeFormat(currentTimeZone);
      String formattedDateCurrentTimeZone = formatter.format(start);

      // The zone suffix is added only when the start formats differently in the event zone and the
      // device zone; devices already in the event zone see no suffix.
      if (!formattedDateCurrentTimeZone.equals(formattedDate)) {
        if (CONFIG.showDeviceTimeOrNotDisableLocalTimeDisplay()) {
          // add in the time in the current time zone
          String originalTime;

          originalTime = DateUtil.createEventTimeFormat(currentTimeZone).format(start);
          // The local times in the device zone are added in parentheses after the event-zone
          // range.
          time += " (" + DateUtil.formatDifferentDay(start, timeZone, currentTimeZone);
          time += originalTime;

          if (stop != null) {
            time += " \u2013 " + DateUtil.createEventTimeFormat(currentTimeZone).format(stop);
          }
          time += " " + DateUtil.getCurrentZoneName() + ")";

        } else if (!CONFIG.alwaysHideTimezone()) {
          // add the abbreviation
          String formattedTimeZone = DateUtil.getConfiguredZoneName();
          time = time
              + " "
              + formattedTimeZone;
        }

      }

      if (CONFIG.hideZeroMinutes()) {
        // Every ":00" is removed, including those in the local-time part. For example, "9:00 AM –
        // 10:30 AM" becomes "9 AM – 10:30 AM".
        time = time.replaceAll(":00", "");
      }
    } else {
      time = Controller.getAppContext().getString(R.string.no_time);
    }

    return time;
  }

  @Override
  public int getSectionCount(Context context, int updateBy) {
    int count = EventFavorites.toggleEventStar(this, updateBy);
    return count;
  }

  /**
   * Null and empty items are skipped. For example, {"a", "", "b"} gives "'a', 'b'".
   */
  private static String joinQuoted(String[] inList) {
    StringBuilder commaSeparated = new StringBuilder();

    if (inList != null) {
      for (String item : inList) {
        if (item != null && item.length() > 0) {
          if (commaSeparated.length() > 0) {
            commaSeparated.append(", ");
          }
          commaSeparated.append("'");
          commaSeparated.append(item);
          commaSeparated.append("'");
        }
      }
    }

    return commaSeparated.toString();
  }

  public SqlQuery buildTypesQuery(boolean isSort) {
    SqlQuery query = new SqlQuery();
    
    query.appendSql("SELECT DISTINCT " + getIndexProjection().joinNames() + " FROM event_type");
    query.appendSql(" JOIN event_event_type_links ON "
        + "event_type.serial=event_event_type_links.event_type");
    query.appendSql(" LEFT JOIN entity ON "
        + "event_event_type_links.entity_ref=entity.serial AND event_event_type_links.event_type=event_type.serial");
    query.appendSql(" LEFT JOIN event_type_event_type_category_links "
        + "ON event_type.serial=event_type_event_type_category_links.event_type");
    query.appendSql(" LEFT JOIN event_type_category "
        + "ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
    query.appendSql(" WHERE event_event_type_links.event = ? ");
    if (isSort) {
      String listTypes = CONFIG.getEventTypeDisplayTypeFilter();
      // The display type filter takes priority; the entity filter is used only when it is empty. A
      // value of "," alone splits to no items and counts as empty.
      String[] displayTypes = null;
      if (!TextUtils.isEmpty(listTypes)) {
        displayTypes = listTypes.split(",");
      }
      if ((displayTypes == null) || (displayTypes.length == 0)) {
        String listEvents = CONFIG.getEventTypeEntityFilter();
        String[] entityNames = null;
        if (!TextUtils.isEmpty(listEvents)) {
          entityNames = listEvents.split(",");
        }
        if ((entityNames != null) && (entityNames.length != 0)) {
          query.appendSql(" AND entity.name IN (" + joinQuoted(entityNames) + ") ");
        }
      } else {
        query.appendSql(" AND event_type.details_display_type IN (" + Event.joinQuoted(displayTypes) + ") ");
      }
    }
    query.appendSql(" GROUP BY event_type.serial");
    query.appendSql(" ORDER BY"
        + " event_type_category.sort_order,"
        + " event_type_event_type_category_links.group_name,"
        + " entity.sort_order, entity_name,"
        + " event_type.sort_order,"
        + " event_type.name_index COLLATE NOCASE,"
        + " event_type.name COLLATE NOCASE");

    // This is the only bound argument; the filters above are written into the SQL text.
    query.addArg(Long.toString(getSerial()));

    return query;
  }

  /**
   * Creates a loader for the event types belonging to this event.
   *
   * @param context the application context.
   * @return the loader.
   */
  public SqlCursorLoader createTypesLoader(Context context, boolean isSort) {
    SqlQuery query = buildTypesQuery(isSort);
    return new SqlCursorLoader(context, query);
  }
  
  @Override
  protected String replaceMatch(Context context, String url, Map<String, String> idList, String match, String fullColumnName, boolean isUrlEncode) {
    // This column name gets the relative label form, e.g. "Today 10:00 AM EST", instead of the
    // inherited start-time handling.
    if (fullColumnName.equals("start_time_and_date_display")) {
      // format as the following format Today 10:00am
      return url.replace(match, formatStartTimeAndDate());
    }
    return super.replaceMatch(context, url, idList, match, fullColumnName, isUrlEncode);
  }
    
  @Override
  protected String replaceColumnPlaceholder(String url, Map<String, String> idList, String match, String table, String column, String alias, boolean isUrlEncode) {
    // Venue placeholders are filled from the venue's extension value named by alias, not from an
    // event column.
    if (column.equals("venue")) {
      String venueAddress;
      long venueSerial = getVenueSerial();
      venueAddress = new Venue(venueSerial).getExtensionValue(alias);
      
      if (isUrlEncode) {
        try {
          venueAddress = URLEncoder.encode(venueAddress, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          Log.error("Event", "parseMatch", ex);
        }
      }
      return url.replace(match, venueAddress);
    } else {
      return super.replaceColumnPlaceholder(url, idList, match, table, column, alias, isUrlEncode);
    }
  }

  /**
   * Creates a loader from a list of serials.
   *
   * @param context the application context
   * @param ids the ids to match
   * @return the loader
   */
  /**
   * Loader of the favourite events, with the given columns, in the given order
   */
  public static SqlCursorLoader createOrderedLoader(Context context, String orderBy, String[] projection) {
    SqlQuery query = new SqlQuery("SELECT " + TextUtils.join(",", projection) + " FROM event WHERE serial IN ("
        + EventFavorites.getActiveEventSerialsQuery() + ") ORDER BY " + orderBy);
    return new SqlCursorLoader(context, query);
  }

  public static SqlCursorLoader createLoaderForSerials(Context context, List<Long> ids) {
    // ids are written into the SQL as a comma-separated list. For example, [3, 7] gives "IN
    // (3,7)".
    String where = " AND event.serial IN (" + TextUtils.join(",", ids) + ")";
    return createEventsLoader(context, where);
  }

  /**
   * Creates a loader from a list of serials.
   *
   * @param context the application context
   * @param ids the ids to match
   * @return the loader
   */
  public static SqlCursorLoader createLoaderForSerialsAndTypes(Context context, List<Long> ids, String[] eventTypes) {
    String where = " AND event.serial IN (" + TextUtils.join(",", ids) + ")";
    // eventTypes must not be null. When it is empty, no type filter is added.
    if (eventTypes.length > 0) {
      where += " AND event.details_display_type IN ('" + TextUtils.join("','", eventTypes) + "')";
    }
    return createEventsLoader(context, where);
  }
  
  /**
   * Creates a loader from a list of serials.
   *
   * @param context the application context
   * @param ids the ids to match
   * @return the loader
   */
  public static SqlCursorLoader createLoaderForSerialString(Context context, String ids, String[] eventTypes) {
    // ids is inserted into the SQL text as is and must already be a comma-separated list of
    // serials.
    String where = " AND event.serial IN (" + ids + ")";
    if (eventTypes.length > 0) {
      where += " AND event.details_display_type IN ('" + TextUtils.join("','", eventTypes) + "')";
    }
    return createEventsLoader(context, where);
  }

  /**
   * Returns the position to scroll to for a list of events.
   *
   * @param data the cursor that contains event info
   * @return the position to scroll to
   */
  public static int findCurrentPosition(Cursor data) {
    // Returns the first event that starts at or after now, or a running event in its first half
    // with under four hours left. If no row qualifies, it returns the last row.
    Date dtStart;
    Date dtEnd;
    long start, end;
    int returnPostion = 0;
    int startIndex = getProjection().indexOfShortName("event.time_start");
    int endIndex = getProjection().indexOfShortName("event.time_stop");
    boolean done = false;

    if (data == null || data.getCount() <= 0) {
      returnPostion = 0;
      done = true;
    }

    if (!done) {
      // we'll try and determine the smart time from the agenda data and the durations
      data.moveToPosition(-1);
      long now = System.currentTimeMillis();

      // loop over the available events until we find a match
      while (data.moveToNext()) {
        // start by checking if the now is in one of the data or durations

        // Check if in the duration of the event
        dtStart = DateUtil.parseUtcDateTime(data.getString(startIndex));
        dtEnd = DateUtil.parseUtcDateTime(data.getString(endIndex));
        // Rows whose start or end does not parse are skipped.
        if (dtStart != null && dtEnd != null) {
          start = dtStart.getTime();
          end = dtEnd.getTime();

          // If the first event has not started yet, the list stays at the top.
          if (data.getPosition() == 0) {
            if (now <= start) {
              returnPostion = 0;
              break;
            }
          }

          if (start <= now
              && end >= now) {
            // now is between the start / end
            long duration = end - start;
            if (duration < 0) {
              // A stop before the start is skipped entirely, including the start check below.
              continue;
            }
            if (duration == 0) {
              break;
            }

            float timeLeftMs = end - now;

            // For example, an event running 10:00 to 12:00, seen at 10:30, has 1.5 h left. The
            // ratio 0.75 is above 0.5 and 1.5 h is under 4, so the list stops on it.
            if ((timeLeftMs / duration) > 0.5) {
              float timeLeftHrs = timeLeftMs / (60f * 60f * 1000f);
              if (timeLeftHrs < 4) {
                // no more than 4 hours
                break;
              }
            }
          }

          // Events that already started are passed over; the first one starting at or after now
          // ends the search.
          if (dtStart.getTime() < now) {
            continue;
          } else {
            break;
          }
        }

      }
      // When the loop runs off the end, the position equals the count, so the result is clamped to
      // the last row.
      if (data.getPosition() < data.getCount()) {
        returnPostion = data.getPosition();
      } else {
        returnPostion = data.getCount() - 1;
      }
    }

    return returnPostion;
  }
  
 
  @Override
  public String getType() {
    return "event";
  }

  @Override
  public String getTypeLabel() {
    return "/event";
  }

  @Override
  public String getTableName() {
    return "event";
  }

  @Override
  public String getPrefix() {
    return "e";
  }

  @Override
  public boolean isFeatured() {
    return true;
  }

  /**
   * Adapts an Event to AgendaObj. The label getters return fixed strings.
   */
  public static class EventAgenda
      implements AgendaObj {

    Event event;

    public EventAgenda(Event event) {
      this.event = event;
    }

    /**
     * Favorites the event if it has no user data yet and announces the change.
     */
    private void addEventToCalendarIfNew() {
      // Runs only when the event has no user data yet. It then toggles it with updateBy 0 and
      // posts FAVORITED.
      if (event.getUserDataCount() == 0) {
        Context context = Controller.getAppContext().getApplicationContext();
        event.getSectionCount(context, 0);
        BusProvider.getBus().post(new FavoriteChange(FavoriteStatus.FAVORITED, event));
      }
    }

    @Override
    public boolean setReminder(int minutes) {
      return EventFavorites.setReminder(event, minutes);
    }

    @Override
    public int getCalendarId() {
      return EventFavorites.getCalendarId(event);
    }
    
    @Override
    public String getOnlyThisLabel() {
      return Controller.getAppContext().getString(R.string.only_this_event);
    }
    
    @Override
    public Date getStartDate() {
      return event.getStartTime();
    }
    
    @Override
    public void prepareForReminder() {
      addEventToCalendarIfNew();
    }
    
    @Override
    public String getRemovingAllLabel() {
      return Controller.getAppContext().getString(R.string.removing_all_sessions_from_calendar);
    }
 
    @Override
    public String getLocation() {
      DataObject venue = new Venue(event.getVenueSerial());
      return venue.hasSerial() ? venue.name() : "";
    }
    
    @Override
    public String getDescription() {
      return event.getDescriptionPreview();
    }

    @Override
    public String getReminderLabel() {
      return Controller.getAppContext().getString(R.string.session_reminder);
    }

    @Override
    public long getCalendarEventId() {
      return EventFavorites.getCalendarEventId(event);
    }

    @Override
    public int getReminderMinutes() {
      return EventFavorites.getReminderOffset(event.getSerial());
    }

    @Override
    public void prepareForCalendar() {
      addEventToCalendarIfNew();
    }
    
    @Override
    public String getName() {
      return event.name();
    }

    @Override
    public long getId() {
      return event.getSerial();
    }

    @Override
    public String getAddThisLabel() {
      return Controller.getAppContext().getString(R.string.add_this_session_to_calendar);
    }

    @Override
    public boolean hasReminder() {
      // A reminder above zero counts as favourited.
      return getReminderMinutes() > 0;
    }
    
    @Override
    public String getAllLabel() {
      return Controller.getAppContext().getString(R.string.all_events);
    }

    @Override
    public String getRemoveAllLabel() {
      return Controller.getAppContext().getString(R.string.remove_all_sessions_from_calendar);
    }

    @Override
    public boolean isInCalendar() {    
      long calendarEventId = getCalendarEventId();
      // A calendar event id of zero or less means it has no calendar entry, so the check is
      // skipped.
      return (calendarEventId > 0) &&  AgendaUtil.calendarEventExists(calendarEventId);
    }

    @Override
    public String getAddAllLabel() {
      return Controller.getAppContext().getString(R.string.add_all_sessions_to_calendar);
    }

    @Override
    public String getApplyToAllLabel() {
      return Controller.getAppContext().getString(R.string.reminder_apply_to_all_events_message);
    }
    
    @Override
    public boolean hasSerial() {
      return event.hasSerial();
    }
        
    @Override
    public Date getEndDate() {
      return event.getStopTime();
    }
    
    public boolean isEditable() {
      // Past events and events that require registration cannot be edited.
      return (!event.isPast() && (!event.isRegistrationRequired()));
    }

    @Override
    public void cancelReminder(boolean clearReminder) {
      EventFavorites.cancelReminder(event, clearReminder);
    }
    
    /**
     * Sets the alarm whose broadcast shows the reminder notification at alarmTime
     */
    public void scheduleNotification(long serial, String title, String subtitle, long alarmTime) {
      Context context = Controller.getAppContext();
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime,
          Notifications.getBroadcastIntent((int) serial, title, subtitle, AlarmReceiver.class));
    }

    public void addToCalendar(long serial, String title, String description, long duration) {
      AgendaUtil.addEvent(serial, title, description, duration);
    }
    
    @Override
    public boolean isPast() {
      // True once the event is past.
      return event.isPast();
    }

    @Override
    public void setCalendarIds(int calendarId, long calendarEventId) {
      EventFavorites.setCalendarIds(event, calendarId, calendarEventId);
    }
    
  }
  
  public enum TimeFrame {
    PAST,
    NOW,
    FUTURE
  }
}
