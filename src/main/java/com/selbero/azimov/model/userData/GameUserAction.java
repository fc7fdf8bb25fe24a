package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Util;

import java.util.List;
import java.util.Map;

/**
 * Entity that captures action from a user.
 */
public class GameUserAction extends UserDataBase {

    /**
     * Returns a cursor to the database table with all data that is unsynchronised. This cursor must
     * be closed by the caller after it has been consumed.
     *
     * @return cursor pointing to the table data
     */
    public static Cursor queryUnsynchronised() {
        // Returns unsynchronised rows for the current pid. The _id values are what
        // markSynchronised expects. The caller must close the cursor.
        return getDatabase().query(
                "GameUserAction",
                new String[]{"_id", "action_type", "ref", "timestamp"},
                "pid = ? AND synchronised=0",
                new String[]{Model.getDbName()},
                null,
                null,
                null
        );
    }

    /**
     * Logs an action in the database for the current pid.
     *
     * @param actionType the action type
     * @param refIds     the map of certain identifiers (usually <code>Double</code> or <code>String</code>) that can be sent to the api, can be <code>null</code>
     */
    public static void logAction(String actionType, Map<String, Object> refIds) {
        ContentValues values = new ContentValues();
        // New actions always start unsynchronised. When refIds is null, no ref value is put.
        values.put("synchronised", 0);
        values.put("action_type", actionType);
        if (refIds != null) {
            values.put("ref", Util.mapToJson(refIds).toString());

        }
        values.put("pid", Model.getDbName());
        getDatabase().insert("GameUserAction", null, values);
    }

    /**
     * Marks the given list of record identifiers as synchronised.
     *
     * @param recordIds the list of identifiers
     */
    public static void markSynchronised(List<Integer> recordIds) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // The ids are joined into the IN list, e.g. [3, 7] gives "_id IN (3,7)". An empty list
        // gives "IN ()", which SQLite treats as matching nothing.
        getDatabase().update("GameUserAction", values, "_id IN (" + TextUtils.join(",", recordIds) + ") AND pid = ?", new String[]{Model.getDbName()});
    }
}
