/*
 * Reads every row of the application_shortcut table into ApplicationShortcut objects. buildQuery
 * assembles a fixed SELECT, and loadShortcuts runs it through the SqliteDB handle given to the
 * constructor, maps each cursor row by column name, and closes the cursor when done.
 */
package com.pritelor.core.model;

import android.database.Cursor;

import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The application shortcut DAO
 */
public class ApplicationShortcutDAO {

    /**
     * May be null, in which case loadShortcuts returns an empty list without querying.
     */
    private final SqliteDB database;

    public ApplicationShortcutDAO(SqliteDB database) {
        this.database = database;
    }

    private SqlQuery buildQuery() {
        SqlQuery sql = new SqlQuery("SELECT ");
        sql.appendSql("serial, ");
        sql.appendSql("title, ");
        sql.appendSql("subtitle, ");
        sql.appendSql("picture_url, ");
        sql.appendSql("link_url");
        sql.appendSql(" FROM ");
        sql.appendSql("application_shortcut");
        // Sorted by sort_order, then by title ignoring case, with serial as the final tie-breaker
        // so equal titles keep a stable order.
        sql.appendSql(" ORDER BY sort_order, title COLLATE NOCASE, serial");
        return sql;
    }

    /**
     * Load all the shortcuts
     */
    public List<ApplicationShortcut> loadShortcuts() {
        List<ApplicationShortcut> results = new ArrayList<>();
        // A missing database or table yields an empty list, so callers need no null check.
        if (database == null || !SqliteDB.tableExists(database, "application_shortcut")) {
            return results;
        }
        SqlQuery sql = buildQuery();
        Cursor cursor = database.runQuery(sql);
        try {

            int idxSerial = cursor.getColumnIndex("serial");
            int idxTitle = cursor.getColumnIndex("title");
            int idxSubtitle = cursor.getColumnIndex("subtitle");
            int idxPictureUrl = cursor.getColumnIndex("picture_url");
            int idxLinkUrl = cursor.getColumnIndex("link_url");

            while (cursor.moveToNext()) {
                long serial = cursor.getLong(idxSerial);
                String title = cursor.getString(idxTitle);
                String subtitle = cursor.getString(idxSubtitle);
                String pictureUrl = cursor.getString(idxPictureUrl);
                String linkUrl = cursor.getString(idxLinkUrl);

                ApplicationShortcut shortcut  = new ApplicationShortcut(serial, title, subtitle, pictureUrl, linkUrl);
                results.add(shortcut);
            }
        } finally {
            // Runs in finally so the cursor is released even if a read throws.
            cursor.close();
        }
        return results;
    }
}
