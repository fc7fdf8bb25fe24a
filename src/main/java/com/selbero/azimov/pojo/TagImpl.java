/*
 * Lazily loads a tag's name and serial from the attendees.tag table the first time any getter
 * needs them, querying by the serial given to the constructor. The selected flag is kept only in
 * memory and changed through setSelected. Equality and hashing use the serial alone.
 */
package com.selbero.azimov.pojo;

import android.database.Cursor;

import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.Database;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implementation of tag
 */
public class TagImpl implements Tag {

    /**
     * The value "-1" marks a tag with no matching row, and it also stops any further loading.
     */
    private String serial;
    private String name = "";
    /**
     * Never read from the database, so it stays false until setSelected is called.
     */
    private boolean checked;
    private static final String[] COLUMNS = {"serial", "tag"};
    private boolean loaded = false;

    public TagImpl(String serial) {
        this.serial = serial;
    }

    private SQLiteDatabase getDatabase() {
        return Database.getDatabase().getDatabase();
    }

    /**
     * Takes the first matching row's name and serial. With no row, the serial becomes "-1" and the
     * name keeps its previous value.
     */
    private void loadFromDb(String where, String[] args) {
        Cursor cur = getDatabase().query("attendees.tag", COLUMNS, where, args, null, null, null);
        if (cur.moveToNext()) {
            name = cur.getString(1);
            serial = cur.getString(0);
        } else {
            serial = "-1";
        }
        cur.close();
    }

    /**
     * The flag is set before the query, so each tag queries at most once, even if the query finds
     * nothing.
     */
    private void ensureLoaded() {
        if (!serial.equals("-1") && !loaded) {
            loaded = true;
            loadFromDb("serial = ?", new String[] {serial});
        }
    }

    @Override
    public boolean isChecked() {
        ensureLoaded();
        return checked;
    }

    @Override
    public String getTagId() {
        ensureLoaded();
        return serial;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj != null && TagImpl.class == obj.getClass()) {
            TagImpl rhs = (TagImpl) obj;
            // Compares serials without loading, so the result can change after a later load
            // replaces the serial.
            if (!serial.equals(rhs.serial)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        ensureLoaded();
        return name;
    }

    @Override
    public int hashCode() {
        ensureLoaded();
        return serial.hashCode();
    }

    @Override
    public String toString() {
        ensureLoaded();
        return name;
    }

    @Override
    public void setSelected(boolean checked) {
        ensureLoaded();
        this.checked = checked;
    }
}
