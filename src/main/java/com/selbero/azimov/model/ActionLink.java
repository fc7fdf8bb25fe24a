/*
 * Reads configurable action links from the action_links table and builds the queries that list
 * them for a page, a parent or a section. Every listing query shares one filter that keeps only
 * known action types and rows meant for Android, the current tablet mode and the current
 * orientation. The column choice adapts to the schema: getProjection probes the table and adds the
 * two access columns only when both exist. The Cursor constructor reads those columns under the
 * same condition, so rows from projection-based queries map back into ActionLink objects.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.API;
import com.pritelor.config.AUTH;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.sqlcipher.database.SQLiteException;

public class ActionLink {

  public String serial;
  public String title;
  public String pictureUrl;
  public String actionValue;
  public ActionType actionType;
  public String pictureSize;
  public String accessRestriction;
  public String accessEffect;

  public ActionLink(final Cursor cursor) {

    // Expects the projection's alias, which exposes serial as _id.
    serial = cursor.getString(cursor.getColumnIndex("_id"));
    title = cursor.getString(cursor.getColumnIndex("title"));
    pictureUrl = cursor.getString(cursor.getColumnIndex("picture_url_android"));
    // The stored type is upper-cased to the enum name; an unknown or NULL type throws.
    actionType = ActionType.valueOf(cursor.getString(cursor.getColumnIndex("action_type")).toUpperCase(Locale.ROOT));
    actionValue = cursor.getString(cursor.getColumnIndex("action_value"));
    pictureSize = cursor.getString(cursor.getColumnIndex("picture_size"));


    // Both access columns must be present, otherwise both fields stay null.
    if (cursor.getColumnIndex("access_restriction") != -1 &&
            cursor.getColumnIndex("access_effect") != -1 ) {

      accessRestriction = cursor.getString(cursor.getColumnIndex("access_restriction"));
      accessEffect = cursor.getString(cursor.getColumnIndex("access_effect"));

    }

  }


  public static Cursor querySectionsForParent(final Context context, final String parentRef, final String pageRef, final boolean tablet, final boolean landscape) {
    SqlQuery sqlQuery = new SqlQuery();

    sqlQuery.appendSql("SELECT DISTINCT action_sections_ref, name");
    sqlQuery.appendSql(" FROM action_links a");
    // The LEFT JOIN keeps sections referenced by links even when no action_sections row matches;
    // name is then null.
    sqlQuery.appendSql(" LEFT JOIN action_sections s ON s.serial = a.action_sections_ref");
    sqlQuery.appendSql(" WHERE parent_ref = ? ");
    sqlQuery.addArg(parentRef);

    // A pageRef of '-1' means no page filter.
    if (!TextUtils.equals(pageRef, "-1")) {
      sqlQuery.appendSql(" AND navigation_page_ref = ?");
      sqlQuery.addArg(pageRef);
    }

    sqlQuery.appendSql(" AND action_sections_ref IS NOT NULL");
    sqlQuery.appendSql(buildFilterClause(getActionTypeNames(), tablet, landscape));
    sqlQuery.appendSql(" ORDER BY s.sort_order, s.serial");

    return Database.getDatabase().runQuery(sqlQuery);
  }

  private static SqlQuery buildLinksQuery(final Context context, final String sectionID, final String parentRef, final String pageRef, final boolean tablet, final boolean landscape) {
    SqlQuery sqlQuery = new SqlQuery();

    sqlQuery.appendSql("SELECT ");
    sqlQuery.appendSql(getProjection(context).joinNames());
    // NULL in the section, parent or page column acts as a wildcard, and a page of 0 also matches
    // any page. Shared links therefore appear under every section, parent and page.
    sqlQuery.appendSql(" FROM action_links WHERE (action_sections_ref IS NULL OR action_sections_ref = ?)");
    sqlQuery.addArg(sectionID);
    sqlQuery.appendSql(" AND (parent_ref IS NULL OR parent_ref = ?)");
    sqlQuery.addArg(parentRef);
    sqlQuery.appendSql(" AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 OR navigation_page_ref = ?)");
    sqlQuery.addArg(pageRef);
    sqlQuery.appendSql(buildFilterClause(getActionTypeNames(), tablet, landscape));
    sqlQuery.appendSql(" ORDER BY sort_order, serial");

    return sqlQuery;
  }

  private static String buildFilterClause(final String actionTypeNames, final boolean isTablet, final boolean landscape) {
    // Binds no arguments, so it can be appended after any WHERE. For example, tablet true and
    // landscape false yield tablet = '1' and landscape = '0', and each test also passes NULL or
    // empty values.
    return " AND action_type IN (" + actionTypeNames + ")" +
      " AND (platform = 'android' OR platform = 'all' OR platform IS NULL OR platform = '')" +
      " AND (tablet = '" + (isTablet ? "1" : "0") + "' OR tablet IS NULL OR tablet = '')" +
      " AND (landscape = '" + (landscape ? "1" : "0") + "' OR landscape IS NULL OR landscape = '')";
  }

  public static Cursor queryLinksForParent(final Context context, final String parentRef, final boolean tablet, final boolean landscape) {
    final String names = getActionTypeNames();
    // Unlike buildLinksQuery, parent_ref must match exactly, so links with a NULL parent are not
    // included.
    final String sql = "SELECT " + getProjection(context).joinNames() + " FROM action_links WHERE parent_ref = ?" +
      buildFilterClause(names, tablet, landscape) +
      " ORDER BY sort_order, serial";

    return Database.getDatabase().rawQueryWithArgs(sql, new String[]{
      parentRef
    });
  }

  public static GalleryPreviewType getGalleryPreviewType() {

    // Instagram is the only preview type. Without a configured client id there is none, and null
    // is returned.
    if (!TextUtils.isEmpty(AUTH.instagramClientId())) {
      return GalleryPreviewType.INSTAGRAM_PHOTO_GALLERY;
    }

    return null;
  }

  public static Cursor queryLinksForPage(final String pageRef, final boolean tablet, final boolean landscape) {
    final String names = getActionTypeNames();

    // Returns only distinct action_type values for the rows tied to this page, not full links.
    SqlQuery.Builder sqlQuery = new SqlQuery.Builder();
    sqlQuery.setTable("action_links");
    sqlQuery.setDistinct(true);
    sqlQuery.setColumns(new String[]{
      "action_type"
    });
    sqlQuery.appendWhereArgs("navigation_page_ref = ?", pageRef);
    sqlQuery.appendWhere((CharSequence) buildFilterClause(names, tablet, landscape));

    return Database.getDatabase().runQuery(sqlQuery.build());
  }

  private static Projection getProjection(final Context context) {
    // Base columns for schemas without the access fields; this is also the result when the probe
    // fails.
    Projection res = new Projection(
      "serial as _id",
      "title",
      "picture_url_android",
      "action_type",
      "action_value",
      "picture_size"
    );

    Cursor c = null;
    try {

      final SqliteDB db = Database.getDatabase();

      if (db != null) {
        // Probe query run only to inspect the column names; every call runs it again.
        c = db.rawQuery("SELECT * FROM action_links");

        if (c != null) {

          // older databases lack the access columns
          if (c.getColumnIndex("access_restriction") != -1 &&
                  c.getColumnIndex("access_effect") != -1) {

            res = new Projection(
              "serial as _id",
              "title",
              "picture_url_android",
              "action_type",
              "action_value",
              "picture_size",
              "access_restriction",
              "access_effect"
            );

          }

        }
      }

    } catch (SQLiteException e) {
      // The failure is logged and the base projection is kept.
      Log.error("ActionLink", "getProjection" + e.getMessage());
    } finally {

      // Closed whether or not the probe succeeded.
      DatabaseUtil.closeQuietly(c);

    }

    return res;
  }

  public static SqlCursorLoader createLoader(final Context context, final String sectionID, final String parentRef, final String pageRef, final boolean tablet, final boolean landscape) {
    // Builds the same query as buildLinksQuery and hands it to a SqlCursorLoader.
    SqlQuery sqlQuery = buildLinksQuery(context, sectionID, parentRef, pageRef, tablet, landscape);

    return new SqlCursorLoader(context, sqlQuery);
  }

  private static String getActionTypeNames() {
    final StringBuilder names = new StringBuilder();
    final Set<ActionType> actionTypes = EnumSet.allOf(ActionType.class);

    for (final ActionType actionType : actionTypes) {
      // A comma goes before every name but the first. The result reads 'rss','youtube' and onward
      // in declaration order, because EnumSet iterates in that order.
      if (!names.toString().equals("")) {
        names.append(",");
      }

      names.append("'");
      names.append(actionType.name().toLowerCase());
      names.append("'");
    }

    return names.toString();
  }

  /**
   * The constant names, lower-cased, are the action_type values stored in the database. Adding a
   * constant also admits that type through the SQL filter.
   */
  public enum ActionType {
    RSS,
    YOUTUBE,
    WEBSITE,
    HTML,
    PDF,
    ABOUTUS,
    BANNER,
    GALLERYPREVIEW,
    SUBGROUP,
    SLIDESHOW,
    EMAIL,
    INSTAGRAM_PHOTO_GALLERY,
    FLICKR_PHOTO_GALLERY,
    FLICKR_SET_PHOTO_GALLERY,
    FLICKR_POST_PHOTO,
    UAINBOX,
    AURASMA,
    GROUPME,
    ROW,
    COLUMN,
    BLANK,
    APP_PREFERENCES,
    RATE_THIS_APP,
    TELL_A_FRIEND,
    SEND_FEEDBACK,
    DISABLE_GOOGLE_ANALYTICS,
    HTMLTILE


  }

  public enum GalleryPreviewType {
    INSTAGRAM_PHOTO_GALLERY
  }
}
