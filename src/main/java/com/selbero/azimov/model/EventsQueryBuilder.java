package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.RectF;
import android.location.Location;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

public class EventsQueryBuilder {

  /**
   * -1 means unset for topFilterId, and likewise for radius, priceFilter and recentSeconds.
   */
  long topFilterId = -1l;
  Date startDate, endDate;
  String orderBy;
  Context context;
  Event.TimeFrame timeFrame;
  String categoryIds;
  Location location;
  double radius = -1;
  boolean whatsOnOnly = false;
  boolean notParent = false;
  int priceFilter = -1;
  private long recentSeconds = -1;
  Long[] eventIds;

  // If a parent is selected, include child events in main listing
  boolean includeChildEvents = false;

  // When > -1, limit the events to the categories under this parent category.
  private long parentCategoryId = -1;

  /**
   * topFilterIds and categoryIds are comma-separated id lists placed into IN clauses as given.
   */
  String topFilterIds;

  String extraJoins;


  public EventsQueryBuilder() {
    context = Controller.getAppContext();
  }

  public EventsQueryBuilder setTimeFrame(Event.TimeFrame timeFrame) {
    this.timeFrame = timeFrame;
    return this;
  }

  public EventsQueryBuilder setEndDate(Date endDate) {
    this.endDate = endDate;
    return this;
  }

  public EventsQueryBuilder setTopFilterId(long topFilterId) {
    this.topFilterId = topFilterId;
    return this;
  }

  public EventsQueryBuilder setStartDate(Date startDate) {
    this.startDate = startDate;
    return this;
  }

  public EventsQueryBuilder setOrderBy(String orderBy) {
    this.orderBy = orderBy;
    return this;
  }

  public EventsQueryBuilder setNotParent(boolean notParent) {
    this.notParent = notParent;
    return this;
  }

  public EventsQueryBuilder setRecentSeconds(long recentSeconds) {
    this.recentSeconds = recentSeconds;
    return this;
  }

  public EventsQueryBuilder setWhatsOnOnly(boolean whatsOnOnly) {
    this.whatsOnOnly = whatsOnOnly;
    return this;
  }

  public EventsQueryBuilder setCategoryIds(String categoryIds) {
    this.categoryIds = categoryIds;
    return this;
  }

  public EventsQueryBuilder setParentCategoryId(long parentCategoryId) {
    this.parentCategoryId = parentCategoryId;
    return this;
  }

  public EventsQueryBuilder setRadius(double radius) {
    this.radius = radius;
    return this;
  }

  /**
   * Every JOIN must be appended before " WHERE 1", and each filter after it starts with " AND".
   * Args must be added in placeholder order: SQLite numbers a plain ? after ?2 as ?3, so when
   * startDate is set the dates bind first.
   */
  public SqlQuery buildQuery() {
    SqlQuery sql = new SqlQuery();


    RectF bounds = null;
    if (location != null) {
        bounds = LocationUtil.getBoundingBox(location, radius);
    }
    
    // When the Allowed table exists, its allowed column is selected, and rows marked invisible are
    // excluded further down.
    boolean allowedExists = SqliteDB.tableExistsCached(Database.getDatabase(), "Allowed");
    String allowedSel = allowedExists ? ", allowed" : "";
    sql.appendSql("SELECT DISTINCT " + Event.getProjection().joinNames() + allowedSel + " FROM event");
    if(allowedExists) {
        sql.appendSql(" JOIN Allowed ON id = event.serial AND type = 'event'");
    }

    // Action #1:
    // First off, when selecting the categories, we want to check if our CONFIG
    // option is set that states that we want ANDing to occur. Say there is 
    // a category (parent) Sessions: Topics and then there are a bunch of 
    // children categories underneath that parent. If we are filtering
    // on categories, then currently SQL applies "OR" statements. We are going
    // to try to modify it so that the "OR" logic occurs within parents and 
    // child categories.
    boolean useECC = false;
    // AND mode needs more than one id, the CONFIG switch and the closure table. Otherwise
    // categories are ORed.
    if (!TextUtils.isEmpty(categoryIds) && categoryIds.contains(",") && 
        CONFIG.scheduleCategoryFilterAnd() &&
        SqliteDB.tableExistsCached(Database.getDatabase(), "event_category_closure")) {
      useECC = true;
    } else {
      useECC = false;
    }

    // If they have not set up the options or CONFIG to do "anding"
    // within categories, do it like normal below (a.k.a. this category
    // table stuff only needs to happen if we are NOT doing normal
    // OR logic).
    if (!useECC) {
      // Problem #1: "OR" Logic for categories
      // Get the category parent table
      if (this.parentCategoryId > -1) {
        // 1) Get events from children who's parent group is this group
        sql.appendSql(" JOIN event_event_category_links as eeclsub ON event.serial = eeclsub.event " +
                                           " JOIN event_category_closure AS closure ON eeclsub.event_category = closure.child_ref ");
      }

      // If the category IDs exists, then search for specific categories
      if (!TextUtils.isEmpty(categoryIds)) {

        // Join out primary event to event category links
        sql.appendSql(" JOIN event_event_category_links ON event.serial = event_event_category_links.event AND event_event_category_links.event_category IN (" + categoryIds + ")");

        // Join out our category table
        sql.appendSql(" JOIN event_category ON event_category.serial = event_event_category_links.event_category");
      }
    } else if (this.parentCategoryId > -1) {
      sql.appendSql(" JOIN event_event_category_links as eeclsub ON event.serial = eeclsub.event " +
                    " JOIN event_category_closure AS closure ON eeclsub.event_category = closure.child_ref ");
    }

    
    boolean enableCategoryColorInSchedule = CONFIG.enableCategoryColorInSchedule();

    // Without LEFT, events with no category link drop out at the join. An event with several
    // categories yields several rows until GROUP BY event.serial folds them.
    if (enableCategoryColorInSchedule) {
        boolean allowLeftJoin = CONFIG.categoryColorInScheduleAllowLeftJoin();

        //-- Special join in order to pull out a category associated with each event. This is used for the background color
        //-- in the schedule display.
        if(allowLeftJoin) {
            sql.appendSql(" LEFT");
        }
        sql.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
        if(allowLeftJoin) {
            sql.appendSql(" LEFT");
        }
        sql.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category");
    }

    sql.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
    sql.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

    // Each LEFT JOIN pairs with an IS NULL check further down. notParent keeps events that are not
    // a parent. Otherwise only events that are not a child are kept, unless includeChildEvents is
    // set.
    if (notParent) {
      sql.appendSql(" LEFT JOIN event_event_links ON event_event_links.event_parent = event.serial");
    } else if (includeChildEvents == false) {
      sql.appendSql(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
    }

    boolean topFilterLinksExist = 
            SqliteDB.tableExistsCached(Database.getDatabase(), "event_top_filter_links");
    // Top filters use the link table when it exists, and the top_filter_ref column otherwise.
    if (topFilterId != -1L && topFilterLinksExist) {
      sql.appendSql(" JOIN event_top_filter_links ON event_top_filter_links.event = event.serial AND event_top_filter_links.top_filter = " + topFilterId);
    }

    if(!TextUtils.isEmpty(extraJoins)) {
      sql.appendSql(extraJoins);
    }

    sql.appendSql(" WHERE 1");
    if (whatsOnOnly) {
      sql.appendSql(" AND event.show_whatson=1");
    }

    // datetime('now') is UTC in SQLite. Only NOW and FUTURE add a condition.
    if (this.timeFrame != null) {
      switch (timeFrame) {
        case NOW:
          sql.appendSql(" AND event.time_start <= datetime('now') AND event.time_stop >= datetime('now')");
          break;
        case FUTURE:
          sql.appendSql(" AND event.time_start > datetime('now')");
          break;
      }
    }

    // A start date selects a window on time_start. Without an end date the window spans 86400000
    // ms, one day. The default is stored in endDate and stays for later builds on this builder.
    if (startDate != null) {
      sql.appendSql(" AND event.time_start >= ?1 AND event.time_start < ?2");
      sql.addArg(DateUtil.formatUtcDateTime(startDate));
      if (endDate == null) {
        // one day after the start
        endDate = new Date(startDate.getTime() + 86400000L);
      }
      sql.addArg(DateUtil.formatUtcDateTime(endDate));
    }


    if (topFilterId != -1L && !topFilterLinksExist) {
      sql.appendSql(" AND event.top_filter_ref=" + topFilterId);
    }

    if (!TextUtils.isEmpty(topFilterIds)) {
      sql.appendSql(" AND event.top_filter_ref IN (" + topFilterIds + ")");
    }

    // Problem #1: "OR" Logic for categories - Part 2
    if (parentCategoryId > -1) {
      // closure is the alias joined above in either branch.
      sql.appendSql(" AND closure.parent_ref = ?");
      sql.addArg("" + parentCategoryId);
    }
    
    // Part 2 - ANDing of categories
    if (useECC) {
      // If you do not pass any categories OR you pass any categories that
      // are MAIN categories, then we need to NOT apply any logic to the subcategories.
      // If you DO pass subcategories, then we should apply the ANDing of categories
      // logic.
      String conditionalSubCategoryLogic = "";
      // For each top-level category ec, the CASE gives 0 when no selected category lies under ec,
      // 1 when the event links to a selected category under ec, and -5000000 otherwise. The sum is
      // positive only if no group with selections is missed. With selections under two groups and
      // the event in just one, the sum is 1 - 5000000 and the event is excluded; with the event in
      // both, the sum is 2.
      conditionalSubCategoryLogic += " AND (SELECT Sum(CASE" +
                                     "                      WHEN (SELECT Count()" +
                                     "                            FROM   event_category_closure AS closure" +
                                     "                            WHERE  ec.serial = closure.parent_ref" +
                                     "                                   AND closure.child_ref IN (" + categoryIds + ")) ==  0" +
                                     "                      THEN  0" +
                                     "                      WHEN (SELECT Count()" +
                                     "                            FROM   event_category_closure AS closure" +
                                     "                                   JOIN event_event_category_links AS eecl_filter" +
                                     "                                     ON closure.child_ref =" +
                                     "                                        eecl_filter.event_category" +
                                     "                                        AND eecl_filter.event = event.serial" +
                                     "                            WHERE  ec.serial = closure.parent_ref" +
                                     "                                   AND closure.child_ref IN (" + categoryIds + ")) > 0" +
                                     "                      THEN 1" +
                                     "                      ELSE -5000000" + 
                                     "                    end)" + 
                                     "         FROM   event_category AS ec" + 
                                     "        WHERE  ( ec.parent_ref = 0" + 
                                     "                  OR ec.parent_ref IS NULL )) > 0";
      sql.appendSql(conditionalSubCategoryLogic);
    }

    if (enableCategoryColorInSchedule && !CONFIG.categoryColorInScheduleAllowLeftJoin()) {
      sql.appendSql(" AND main_event_category.background_color IS NOT NULL");
    }


    // If the location exist, add all the events bound in the rectangle defined by
    // <bounds> in the DB query.
    if (location != null) {
        
      // Min and max are taken on the bounds because left/right and top/bottom may come either way
      // round.
      sql.appendSql(" AND venue.gps_long >= " + (bounds.left < bounds.right ? bounds.left : bounds.right) +
                    " AND venue.gps_long <= " + (bounds.left < bounds.right ? bounds.right : bounds.left) +
                    " AND venue.gps_lat >= " + (bounds.top < bounds.bottom ? bounds.top : bounds.bottom) +
                    " AND venue.gps_lat <= " + (bounds.top < bounds.bottom ? bounds.bottom : bounds.top));
    }

    // Figure out our price filter
    if (priceFilter != -1) {

      // 0 selects free events (empty, 'Free', '0' or NULL) and 1 selects the rest. Other values
      // add nothing.
      if (priceFilter == 0) {
        sql.appendSql(" AND (price=''");
        sql.appendSql(" OR price='Free'");
        sql.appendSql(" OR price='0'");
        sql.appendSql(" OR price IS NULL)");
      } else if (priceFilter == 1) {
        sql.appendSql(" AND (price<>''");
        sql.appendSql(" AND price<>'Free'");
        sql.appendSql(" AND price<>'0'");
        sql.appendSql(" AND price IS NOT NULL)");
      }
    }

    if (eventIds != null) {
      // An empty array gives IN (), which matches no events in SQLite.
      sql.appendSql(" AND event.serial IN (" + TextUtils.join(",", eventIds) + ")");
    }

    if (notParent) {
      sql.appendSql(" AND event_event_links.event_parent IS NULL");
    } else if(includeChildEvents == false) {
      sql.appendSql(" AND event_event_links.event_child IS NULL");
    }

   if (allowedExists) {
        sql.appendSql(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " + DataObjectStatus.invisible.getColumnValue() 
            + " AND type = 'event')");
   }

    // Keeps events that were running at some point in the last recentSeconds. With 3600, this
    // keeps events that started before now and stopped after one hour ago.
    if (recentSeconds > -1) {
      Timestamp pastTime = new Timestamp(System.currentTimeMillis() - (1000 * recentSeconds));
      Timestamp currentTime = new Timestamp(System.currentTimeMillis());

      sql.appendSql(" AND event.time_start < ?");
      sql.appendSql(" AND event.time_stop > ?");
      sql.addArg(DateUtil.formatUtcDateTime(currentTime));
      sql.addArg(DateUtil.formatUtcDateTime(pastTime));

    }

    sql.appendSql(" GROUP BY event.serial");

    // sort if needed
    if (!TextUtils.isEmpty(orderBy)) {
      sql.appendSql(" ORDER BY " + orderBy);
    }

    return sql;
  }

  public EventsQueryBuilder setEventIds(Long[] eventIds) {
    this.eventIds = eventIds;
    
    return this;
  }

  /**
   * A null collection throws NullPointerException.
   */
  public EventsQueryBuilder setEventIdCollection(Collection<Long> eventIds) {
    this.eventIds = eventIds.toArray(new Long[eventIds.size()]);
    
    return this;
  }

  public EventsQueryBuilder setPriceFilter(int priceFilter) {
    this.priceFilter = priceFilter;
    
    return this;
  }
  
  public EventsQueryBuilder setIncludeChildEvents(boolean includeChildEvents) {
      this.includeChildEvents = includeChildEvents;
      
      return this;
    }

  public SqlCursorLoader createLoader() {
    return new SqlCursorLoader(context, buildQuery());

  }
}
