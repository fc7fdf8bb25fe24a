/*
 * Stores the tag choices made on this device in the sync_tags table of the user database, with a
 * synced flag. saveTag writes or replaces a tag's row as unsynced. markTagsSynced flags a group of
 * serials as synced, and getAllTags reads every row back, synced or not.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.pojo.TagImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TagSync {

    private SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }

    public void saveTag(Tag tag) {
        ContentValues contentValues = new ContentValues();
        // The checked state is saved as active, and getAllTags treats 1 as selected.
        contentValues.put("active", tag.isChecked());
        contentValues.put("serial", tag.getTagId());
        contentValues.put("synced", 0);

        // CONFLICT_REPLACE means saving a tag again overwrites a conflicting row, so its synced
        // flag is reset to 0.
        getDatabase().insertWithOnConflict("sync_tags", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * inList goes directly inside "serial in (...)", so it must already be a comma-separated list
     * of serial values.
     */
    public void markTagsSynced(String inList) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced", 1);
        getDatabase().update("sync_tags", contentValues, "serial in (" + inList + ")", null);
    }

    /**
     * Returns every row whatever its synced flag; a tag is selected only when active is stored as
     * 1.
     */
    public Collection<Tag> getAllTags() {
        Cursor cursor = getDatabase().query("sync_tags", new String[]{"active", "serial"}, null, null, null, null, null);
        List<Tag> all = new ArrayList<>();

        while (cursor.moveToNext()) {
            Tag tag = new TagImpl(cursor.getString(1));
            tag.setSelected(cursor.getInt(0) == 1);
            all.add(tag);
        }
        cursor.close();

        return all;

    }
}
