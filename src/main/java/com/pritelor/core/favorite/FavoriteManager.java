package com.pritelor.core.favorite;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Writes event favorites for the current profile (pid) into EventFavorites and posts a
 * FavoriteChange on the bus for the rows it touched.
 */
public class FavoriteManager {

  /**
   * the favorite database
   */
  private SQLiteDatabase database = UserDataBase.getDatabase();

  /**
   * the profile id
   */
  private final String profileId = Model.getDbName();

  /**
   * add a single favorite
   *
   * @param favorite  the favorite to add
   * @param registry  the sync registry
   * @param operation the options
   */
  public void addFavorite(SyncFavorite<Event> favorite, int registry, Options operation) {

    // create the list
    List<SyncFavorite<Event>> favorites = new ArrayList<>();
    favorites.add(favorite);

    // store
    saveFavorites(favorites, registry, operation);
  }

  /**
   * attempt to update or add the given favorite information
   *
   * @param favorites the favorites (if result order matters, it should be deterministic)
   */
  public void saveFavorites(List<SyncFavorite<Event>> favorites, int registry, Options operation) {

    //
    // Verify with database
    //

    // serials of the favorites
    List<String> serials = new ArrayList<>();

    // collect the event serials
    for (Iterator<SyncFavorite<Event>> iterator = favorites.iterator(); iterator.hasNext(); ) {

      //
      // prepare the information
      //

      // the favorite
      SyncFavorite<Event> favorite = iterator.next();

      // the event to add
      Event event = favorite.item;

      // Favorites without a positive serial are removed from the caller's list in place, so the
      // list passed in is modified.
      if (event.getSerial() > 0) {

        // map
        serials.add(String.valueOf(event.getSerial()));

      } else {

        // not with serial?
        iterator.remove();
      }
    }

    //
    // Remove those that are older than the database entries
    //

    Cursor cursor = null;
    // Drops, again in place, every favorite whose stored row for the same serial has a strictly
    // later timestamp. Equal timestamps still overwrite. With no serials the IN() list is empty,
    // which SQLite accepts and matches nothing.
    try {

      // make sure database is available
      if (!database.isOpen()) {
        // Reopens when the cached handle was closed. The transaction below uses the same field.
        database = UserDataBase.getDatabase();
      }

      // now query
      cursor = database.query(
          "EventFavorites",
          new String[]{"serial", "timestamp"},
          "pid='" + profileId + "' AND serial in(" + SqliteDB.placeholders(serials.size()) + ")",
          serials.toArray(new String[serials.size()]),
          null, null, null);

      // we have this list of favorite with newer timestamps
      while (cursor.moveToNext()) {

        // eventSerial
        long eventSerial = cursor.getLong(0);

        // timestamp date
        Date timestamp = DateUtil.parseUtcDateTime(cursor.getString(1));

        // A stored timestamp that cannot be parsed never blocks the incoming favorite.
        if (timestamp != null) {

          // with updated timestamp
          // remove from syncFavorite list
          for (Iterator<SyncFavorite<Event>> iterator = favorites.iterator();
               iterator.hasNext(); ) {

            SyncFavorite<Event> syncFavorite = iterator.next();

            // compare eventSerial and timestamp
            if (syncFavorite.item.getSerial() == eventSerial && syncFavorite.date != null &&
                timestamp.after(syncFavorite.date)) {

              // this is the syncFavorite that will try to update the database
              // with older timestamp, ignoring it then

              // remove
              iterator.remove();
            }
          }
        }
      }
    } finally {

      // close cursor
      if (cursor != null) {
        cursor.close();
      }
    }

    // list of changes
    List<FavoriteChange.FavoriteInfo> changes = new ArrayList<>();

    // All inserts, updates and the optional deactivation share one transaction. The bus event is
    // posted only after it ends without an exception.
    try {

      // serials of the stored favorites
      String s[] = new String[favorites.size()];

      // attempt to add to the database
      database.beginTransaction();

      // now iterate and attempt to add

      int i = 0;
      for (SyncFavorite<Event> favorite : favorites) {

        // the event
        Event event = favorite.item;

        // the values
        ContentValues values = buildValues(event.getSerial(), favorite.position,
            favorite.date, registry);

        // attempt to insert
        try {
          // Any insert failure is treated as an existing row for this serial and pid, and falls
          // back to an update with the same values.
          database.insertOrThrow("EventFavorites", null, values);
        } catch (SQLiteException e) {

          // the favorite already exists, update it
          database.update(
              "EventFavorites",
              values,
              "serial =? AND pid =?",
              new String[]{String.valueOf(event.getSerial()), profileId}
          );
        }

        // favorite and remind
        if (favorite.position > 0) {

          // apply reminder
          int reminderTime = AgendaUtil.getReminderTime();
          // A reminder is set only when a positive reminder time is configured. Otherwise any
          // existing reminder is left alone.
          if (reminderTime > 0) {

            // set
            EventFavorites.setReminder(event, reminderTime);
          }
        } else {

          // de-activate (and remove) any reminders
          EventFavorites.cancelReminder(event, true);
        }

        // update feedback
        EventFavorites.updateFeedbackOnRemoval(event.getSerial(), favorite.position > 0);

        // make sure we update the UI
        changes.add(new FavoriteChange.FavoriteInfo(event));

        // map
        s[i++] = String.valueOf(event.getSerial());
      }

      // With syncInactive, every other active favorite of this profile is switched off. The
      // serials it switched off are added to the change notification.
      if (operation != null && operation.syncInactive) {

        // now deactivate everything else
        List<Long> deactivated = deactivateFavorites("EventFavorites",
            serials.toArray(new String[serials.size()]), registry);
        for (Long serial : deactivated) {
          changes.add(new FavoriteChange.FavoriteInfo(new Event(serial)));
        }
      }

      // mark done
      database.setTransactionSuccessful();
    } finally {
      // done
      database.endTransaction();
    }

    // notify
    if (changes.size() > 0) {
      // Posted only when at least one row was written or deactivated. The manager is passed as the
      // source.
      BusProvider.post(new FavoriteChange(changes, this));
    }
  }

  /**
   * build the content value entry for the favorite
   *
   * @param serial     the serial value
   * @param isFavorite the favorite position
   * @param timestamp  the timestamp
   * @param registry   the sync registry
   * @return the values to put into the database
   */
  private ContentValues buildValues(long serial, int isFavorite, Date timestamp, int registry) {

    ContentValues values = new ContentValues();
    // The position is stored as the active value, so any positive position counts as active.
    values.put("active", isFavorite);
    // A missing timestamp is replaced with the current time, formatted as UTC.
    values.put("timestamp", DateUtil.formatUtcDateTime(
        (timestamp == null ? new Date() : timestamp)));
    values.put("serial", serial);
    values.put("pid", profileId);

    // apply registry
    applySyncFlags(values, registry);

    // done
    return values;
  }

  /**
   * internal method helping applying various sync status
   *
   * @param values   the content values
   * @param registry the registry (0: clear, 1: synchronised, 2: synchronised externally)
   */
  private void applySyncFlags(ContentValues values, int registry) {

    // Registry 1 does not touch synchronised_ext, and unknown values set no sync column. On
    // update, columns that are not put keep their stored values.
    switch (registry) {
      case 0: {
        values.put("synchronised_ext", 0);
        values.put("synchronised", 0);
        break;
      }
      case 1: {
        values.put("synchronised", 1);
        break;
      }
      case 2: {
        values.put("synchronised_ext", 1);
        values.put("synchronised", 0);
        break;
      }
    }
  }

  /**
   * mark certain elements as de-selected
   *
   * @param tableName the name of the table
   * @param serials   the serials to preserve
   * @param registry  the registry
   */
  private List<Long> deactivateFavorites(String tableName, String serials[], int registry) {

    // deactivate those
    List<Long> deactivated = new ArrayList<>();

    // Matches this profile's active rows. The same clause drives both the query and the update
    // below.
    StringBuilder where = new StringBuilder("pid='" + profileId + "' AND active<>0");
    // An empty array becomes null so that no bind arguments are passed to a clause without
    // placeholders.
    if (serials != null && serials.length > 0) {

      String question = Util.createPlaceholders(serials.length);

      // NOT IN the list of serials
      where.append(" AND serial NOT IN(");
      where.append(question);
      where.append(")");
    } else {
      // make it null as it is not needed anymore
      serials = null;
    }

    // find and map
    Cursor cursor = null;
    try {

      String s[] = new String[]{"serial"};

      // run
      cursor = database.query(tableName, s, where.toString(), serials, null, null, null, null);

      // first get a list of serials and then de-select...
      while (cursor.moveToNext()) {

        // serial
        long serial = cursor.getLong(0);

        // A serial of -1 is left out of the returned list, but the update below still covers that
        // row.
        if (-1 != serial) {
          deactivated.add(serial);
        }
      }
    } finally {

      // close
      if (cursor != null) {
        cursor.close();
      }
    }

    // remove all
    ContentValues values = new ContentValues();
    // Deactivated rows get the current time as their timestamp.
    values.put("active", 0);
    values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

    // sync
    applySyncFlags(values, registry);

    // update
    database.update(tableName, values, where.toString(), serials);

    // done
    return deactivated;
  }

  /**
   * base the key, get the serial
   *
   * @param objectType the objectType
   * @param objectKey  the key
   * @return the key to the serial
   */
  public long getSerialFromKey(FavoriteSyncApi.FavoriteObjectType objectType, String objectKey) {

    switch (objectType) {
      case event:
        return Event.getIdFromSerial(objectKey);
      case index:
        return Index.getSerialByName(objectKey);
      case venue:
        return Venue.serialByKey(objectKey);
      case attendee:
        return Attendee.findSerial(objectKey);
      default:
    }
    // Unmapped object types yield -1.
    return -1;
  }

  /**
   * get the object key from serial
   *
   * @param objectType the objectType
   * @param serial     the serial to use
   * @return the key
   */
  public String getObjectKey(FavoriteSyncApi.FavoriteObjectType objectType, long serial) {

    switch (objectType) {
      case event:
        return Event.queryOriginalSerial(serial);
      case index:
        return Index.getOriginalSerial(serial);
      case venue:
        return Venue.getOriginalSerial(serial);
      case attendee:
        return Attendee.getOriginalSerial(serial);
      default:
    }
    // Unmapped object types yield null.
    return null;
  }

  /**
   * update the attendee active status
   *
   * @param serial         the serial
   * @param currentVersion the current version
   * @param isActive       whether the favorite is active
   * @param timeStamp      the last updated timestamp of this attendee favorite
   * @param syncStatus     the sync Status (0: clear, 1: synchronised, 2: synchronised externally)
   */
  public void updateAttendeeFavorite(long serial, int currentVersion, int isActive, String timeStamp, int syncStatus) {

    String s = String.valueOf(serial);
    ContentValues cv = new ContentValues();

    // Unlike applySyncFlags, a synchronised state stores currentVersion rather than 1 and zeroes
    // the other column. An unknown status writes nothing.
    switch (syncStatus) {
      case 0:
        cv.put("synchronised", 0);
        cv.put("synchronised_ext", 0);
        break;
      case 1:
        cv.put("synchronised", currentVersion);
        cv.put("synchronised_ext", 0);
        break;
      case 2:
        cv.put("synchronised", 0);
        cv.put("synchronised_ext", currentVersion);
        break;
      default:
        return; // unknown status, nothing to update
    }

    // now also add whether is active or not...
    cv.put("active", isActive);

    // then verify if we already saved this favorite..
    if (AttendeeFavorites.getActiveState(serial) == -1) { // inserts the content.
      // A new row gets serial and pid but no timestamp. An existing row gets the given timestamp,
      // or now if none is given.
      cv.put("serial", s);
      cv.put("pid", Model.getDbName());
      UserDataBase.getDatabase().insert("AttendeeFavorites", null, cv);
    }
    else { // serial insertion not necessary, just update
      // Now just update the active status
      cv.put("timestamp", timeStamp == null ? DateUtil.formatUtcDateTime(new Date()) : timeStamp);
      UserDataBase.getDatabase().update("AttendeeFavorites", cv, "serial = ? AND pid = ?",
          new String[]{s, Model.getDbName()});
    }
  }

  public static class Options {

    /**
     * When true, saveFavorites deactivates every active favorite of the profile that is not among
     * the saved serials.
     */
    public boolean syncInactive;
  }
}
