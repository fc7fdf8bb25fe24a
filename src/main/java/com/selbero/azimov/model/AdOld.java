/*
 * Same banner model as Ad: each instance is a banner row loaded by serial, with the same picture
 * choice and the same fallback to stored images. It adds getBannersForPage, which maps a fragment
 * to an ad page name. That method finds the banners linked to the page and returns them as AdOld
 * instances built from their serials only.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.AttendeeList_F;
import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.fragments.EventCategoryList_Fragment;
import com.selbero.azimov.fragments.EventList_Activity_Fragment;
import com.selbero.azimov.fragments.Favorites_List_F;
import com.selbero.azimov.fragments.IndexCategoryList_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.VenueCategoryList_Fragment;
import com.selbero.azimov.fragments.VenueList_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;

public final class AdOld extends DataObject implements IBanner {
  String sponsor;
  String linkUrl;
  Date timeStart;
  Date timeStop;
  /** The location */
  Double gpsLat;
  Double gpsLong;

  /**
   * @param id ID from the database ("serial" field)
   */
  public AdOld(final long id) {
    super(id);
  }

  /**
   * Loads the banners linked to the page shown by the given fragment.
   *
   * @return the banners, empty on failure
   */
  public static ArrayList<IBanner> getBannersForPage(final Context context, final Fragment frag) {
    final ArrayList<IBanner> res = new ArrayList<IBanner>();

    try {
      // get the corresponding field for the specific page
      String page = "";
      // The fragment's navigation entry decides first; only an empty result falls back to the
      // fixed names by fragment type below.
      if (frag instanceof Azimov_F) {
        Nav nav = ((Azimov_F) frag).getNavigation();
        if (nav != null) page = nav.getAdPage();
      } else if (frag instanceof AzimovList_F) {
        Nav nav = ((AzimovList_F) frag).getNavigation();
        if (nav != null) page = nav.getAdPage();
      }

      if (TextUtils.isEmpty(page)) {
        // The checks run in order and the first match wins. A fragment of none of these types
        // keeps the empty page, which matches only links stored with an empty page.
        if (frag instanceof EventList_Activity_Fragment) page = "events_az";
        else if (frag instanceof EventCategoryList_Fragment) page = "event_categories";
        else if (frag instanceof IndexCategoryList_Fragment) page = "index_categories";
        else if (frag instanceof IndexList_Fragment) page = "indexes";
        else if (frag instanceof VenueList_Fragment) page = "venues";
        else if (frag instanceof VenueCategoryList_Fragment) page = "venue_categories";
        else if (frag instanceof AttendeeList_F) page = "attendees";
        else if (frag instanceof Favorites_List_F) page = "favorites";
      }

      final SqliteDB db = Database.getDatabase();
      String sortOrder = "";
      // sort_order is used only when that column exists; schemas without it are ordered by serial.
      if (SqliteDB.fieldExists(db, "advertising_banners", "sort_order")) {
        sortOrder = " ORDER BY sort_order";
      } else {
        sortOrder = " ORDER BY serial";
      }

      final String sql =
        "SELECT serial" +
          " FROM advertising_banners " +
          " JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ?" +
          sortOrder;

      final Cursor c = db.rawQueryWithArgs(sql, new String[]{
          page, "banner"
      });
      if (c != null) {
        while (c.moveToNext()) {
          // The int id widens to the long serial; no row data is read at this point.
          res.add(new AdOld(c.getInt(0)));
        }
        c.close();
      }

    } catch (Throwable e) {
      // Any error is logged, and the banners already collected before it are still returned.
      Log.warn("Ad", "getBannersForPage()", e);
    }

    return res;
  }

  /**
   * Identical to Ad's query; the column order fixes readRow's indexes.
   */
  private static final RowQuery rowQuery = new RowQuery(
    "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url " +
      " FROM advertising_banners WHERE serial = ?1") {

    @Override
    protected void readRow(final DataObject dao, final Cursor c) throws SQLException {
      final AdOld ad = (AdOld) dao;
      ad.name = SqliteDB.getStringOrDefault(c, 0, null);
      ad.sponsor = SqliteDB.getStringOrDefault(c, 1, null);
      ad.linkUrl = SqliteDB.getStringOrDefault(c, 2, null);
      ad.timeStart = SqliteDB.getDate(c, 3);
      ad.timeStop = SqliteDB.getDate(c, 4);
      ad.gpsLat = SqliteDB.getDouble(c, 5);
      ad.gpsLong = SqliteDB.getDouble(c, 6);
      // A missing picture URL becomes an empty string, so getPictureUrl keeps returning it.
      ad.pictureBig = SqliteDB.getStringOrDefault(c, 7, "");
    }
  };

  @Override
  protected final void loadData() {
    rowQuery.hydrate(this);
  }

  public String getPictureUrl(final boolean isTablet, final boolean isLandscape) {
    // The device-specific column expression is queried only while pictureBig is null. The result
    // is cached regardless of later changes in tablet mode or orientation.
    if (pictureBig == null) {
      String imageRef = "picture_url";
      if (isTablet) {
        // Empty strings count as missing inside COALESCE, so each expression falls through to
        // picture_url.
        imageRef = isLandscape ? "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )" :
          "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)";

      }
      pictureBig = getExtensionValue(imageRef);
    }

    return pictureBig;
  }

  @Override
  public String getLinkUrl() {
    // Reads the row first, because linkUrl is only filled by readRow.
    ensureLoaded();
    return linkUrl;
  }

  @Override
  public void loadImage(final Context context, final boolean isTablet, final boolean isLandscape, final FileCache.ListenerBitmap listener) {
    final String pictureUrl = getPictureUrl(isTablet, isLandscape);

    // For an empty or null URL, the stored image for the device-specific column expression goes to
    // the listener directly with a null first argument. Otherwise the bitmap loads from the URL.
    if (TextUtils.isEmpty(pictureUrl)) {
      String field = "picture";
      if (isTablet) {
        field = isLandscape ? "ifnull(picture_landscape_dual,picture)" : "coalesce(picture_landscape_full,picture_ipad,picture)";
      }
      listener.onBitmapLoaded(null, getImage(field), false);
    } else {
      ImageUtil.LoadBitmapFromUrl.create(pictureUrl, listener).load();
    }
  }

  @Override
  public String getTableName() {
    return "advertising_banners";
  }
}
