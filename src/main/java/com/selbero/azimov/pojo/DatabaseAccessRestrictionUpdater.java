/*
 * Maintains an Allowed table beside the event table. The table holds one row per event, with the
 * event serial, the status value returned by the product's access-restriction validator, and a
 * type name. The constructor only ensures the table exists. updateRestrictions drops and recreates
 * it, then rebuilds the rows through loadRestrictions, applyValidator and insertRestrictions, in
 * that order. The rebuild runs once unless forced, guarded by a stored preference flag.
 */
package com.selbero.azimov.pojo;

import android.database.Cursor;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Applies access restrictions to the event database adding a table called Allowed
 */
public class DatabaseAccessRestrictionUpdater {


  /**
   * Filled by loadRestrictions. On the parallel path, applyValidator replaces it with a new list.
   */
  private List<EventWithRestriction> restrictions;

  public DatabaseAccessRestrictionUpdater() {
    Controller.getAppContext();
    if (hasDatabase()) {
      createAllowedTable();
    }
  }

  private boolean hasDatabase() {
    return getDatabase() != null;
  }

  /**
   * The CREATE TABLE statement has no IF NOT EXISTS, so the existence check comes first. The table
   * and both indexes are created in one transaction so that a failure leaves no partial schema.
   */
  private void createAllowedTable() {
    final boolean allowedTableExists = SqliteDB.tableExists(getDatabase(), "Allowed");
    if (!allowedTableExists) {
      SqliteDB sqliteDB = getDatabase();
      try {
        sqliteDB.beginTransaction();
        sqliteDB.execSql("CREATE TABLE Allowed( id TEXT PRIMARY KEY, allowed INTEGER, type TEXT  )");
        sqliteDB.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_type\" ON Allowed (type);");
        sqliteDB.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_allowed\" ON Allowed (allowed);");
        sqliteDB.setTransactionSuccessful();
      } finally {
        sqliteDB.endTransaction();
      }
    }
  }

  public SqliteDB getDatabase() {
    return Database.getDatabase();
  }

  public void updateRestrictions(boolean force) {
    // Without force, a completed earlier run makes this a no-op.
    if (!force && Prefs.getDefault().getBoolean("pref_has_run_restrictions_full", false)) return;
    if (isDatabaseUnavailable()) return;

    if (hasDatabase() && hasEventTable()) {
      Log.verbose("AccessRestrictionUpdater", "Setting up the allowed table");

      SqliteDB sqliteDB = getDatabase();
      try {
        sqliteDB.beginTransaction();
        dropAllowedTable();
        createAllowedTable();
        sqliteDB.setTransactionSuccessful();
      } finally {
        sqliteDB.endTransaction();
      }
      // The rebuild runs after the schema transaction commits. The flag is then set even when the
      // event table has no rows.
      rebuildAllowedTable();
      Prefs.getDefault().putBoolean("pref_has_run_restrictions_full", true);
    }
  }

  /**
   * The database counts as unavailable when it is missing, closed or locked by another thread. In
   * any of those cases nothing is rebuilt and the flag stays unset.
   */
  private boolean isDatabaseUnavailable() {
    SqliteDB db = getDatabase();
    if (db == null) return true;

    SQLiteDatabase sqLiteDatabase = db.getDatabase();
    if (sqLiteDatabase != null && sqLiteDatabase.isOpen() && !sqLiteDatabase.isDbLockedByOtherThreads()) {
      return false;
    }
    return true;
  }

  private void dropAllowedTable() {
    SqliteDB db = getDatabase();
    db.execSql("DROP TABLE IF EXISTS Allowed");
  }

  private boolean hasEventTable() {
    return SqliteDB.tableExists(getDatabase(), "event");
  }

  /**
   * Reads every event's serial, access effect and access restriction into a fresh list.
   */
  private void loadRestrictions() {

    SqliteDB db = getDatabase();
    String sql = "SELECT serial, access_effect, access_restriction FROM event";
    Cursor parents = db.rawQuery(sql);
    restrictions = new ArrayList<>();
    while (parents.moveToNext()) {
      long serial = parents.getLong(0);

      String effect = parents.getString(1);
      String restrictionLevel = parents.getString(2);
      restrictions.add(new EventWithRestriction(serial, restrictionLevel, effect));
    }
    parents.close();
  }

  /**
   * One compiled statement is rebound and run for each row inside a single transaction. On
   * SQLException the error is logged and the transaction ends without being marked successful, so
   * none of the rows are kept. The statement is closed in every case.
   */
  private void insertRestrictions() {
    System.currentTimeMillis();
    String sql = "INSERT INTO Allowed(id,allowed,type) VALUES (?,?,?)";
    SqliteDB db = getDatabase();
    SQLiteStatement statement = db.compileStatement(sql);
    try {
      db.beginTransaction();
      for (EventWithRestriction eventWithRestriction : restrictions) {
        statement.bindLong(1, eventWithRestriction.getId());
        statement.bindLong(2, eventWithRestriction.getStatusValue());
        statement.bindString(3, eventWithRestriction.getTypeName());
        statement.executeInsert();
      }
      db.setTransactionSuccessful();
    } catch (SQLException e) {
      Log.info("AccessRestrictionUpdater", "Error inserting into the allowed table", e);
    } finally {
      db.endTransaction();
      statement.close();
    }
  }

  /**
   * Sets the status that the validator gives the restricted event
   */
  static void applyRestriction(AccessRestrictionValidator validator, EventWithRestriction restriction) {
    restriction.setStatus(validator.getStatus(restriction));
  }

  private void applyValidator() {
    AccessRestrictionValidator validator = Product.getInstance().getAccessRestrictionValidator();

    // Above 2500 events the validator runs on parallel io threads, with blockingGet holding the
    // calling thread until every event has been mapped. Smaller lists are validated in place on
    // the calling thread.
    if (restrictions.size() > 2500) {
      Flowable<EventWithRestriction> eventRestrictionFlowable = Flowable.fromIterable(new LinkedList<>(restrictions));
      restrictions = (List)
          eventRestrictionFlowable.parallel().runOn(Schedulers.io()).map(new AccessRestrictionApplier(validator))
              .sequential().toList().blockingGet();
    } else {
      for (EventWithRestriction eventWithRestriction : restrictions) {
        eventWithRestriction.setStatus(validator.getStatus(eventWithRestriction));
      }
    }
  }

  private void rebuildAllowedTable() {
    if (!hasDatabase()) return;
    loadRestrictions();

    // An empty event table skips validation and insertion, so the Allowed table stays empty.
    if (restrictions.size() > 0) {
      applyValidator();
      insertRestrictions();
    }
  }


}
