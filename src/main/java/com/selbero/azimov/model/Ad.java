/*
 * Loads one advertising banner row by serial and works out which picture to show for the device.
 * The picture is either a URL chosen by tablet mode and orientation or, failing that, an image
 * stored in the table. loadData hands the row to a shared RowQuery that fills the fields, and
 * getPictureUrl caches its result in pictureBig.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;

import net.sqlcipher.SQLException;

public class Ad extends DataObject implements IBanner {

  /**
   * The column order here fixes the indexes readRow uses.
   */
  private static final RowQuery rowQuery = new RowQuery(
    "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url " +
      " FROM advertising_banners WHERE serial = ?1") {

    @Override
    protected void readRow(final DataObject dao, final Cursor c) throws SQLException {
      final Ad ad = (Ad) dao;
      ad.name = SqliteDB.getStringOrDefault(c, 0, null);
      ad.sponsor = SqliteDB.getStringOrDefault(c, 1, null);
      ad.linkUrl = SqliteDB.getStringOrDefault(c, 2, null);
      ad.timeStart = SqliteDB.getDate(c, 3);
      ad.timeStop = SqliteDB.getDate(c, 4);
      ad.gpsLat = SqliteDB.getDouble(c, 5);
      ad.gpsLong = SqliteDB.getDouble(c, 6);
      // A missing picture URL is stored as an empty string, which getPictureUrl then returns as
      // is.
      ad.pictureBig = SqliteDB.getStringOrDefault(c, 7, "");
    }
  };
  String sponsor;
  String linkUrl;
  Date timeStart;
  Date timeStop;
  Double gpsLat;
  Double gpsLong;

  public Ad(final long serial) {
    super(serial);
  }

  @Override
  protected final void loadData() {
    rowQuery.hydrate(this);
  }

  public String getPictureUrl(final boolean isTablet, final boolean isLandscape) {
    // Computed only while pictureBig is null. Once it is set, even to the empty string from
    // readRow, the cached value is returned whatever the tablet mode and orientation.
    if (pictureBig == null) {
      String imageRef = "picture_url";
      if (isTablet) {
        // Empty strings count as missing. Landscape tries the dual picture, then picture_url.
        // Portrait tries the full landscape picture, then picture_ipad_url, then picture_url.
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

    // With no URL, the image stored under a column expression chosen by the same device rules goes
    // straight to the listener. Otherwise the bitmap is fetched from the URL.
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
