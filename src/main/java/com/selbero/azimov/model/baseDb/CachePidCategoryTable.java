/*
 * Caches category rows (id, title, count, thumbnail) taken from a JSON array in the "pid_category"
 * table of the database that PersistentStorage opens. One lazily created instance holds the
 * database handle. Callers fill the table with addCategories, read it with queryAll or
 * getCategoryTitle, and clear it with deleteAll. Every public instance method is synchronized on
 * that instance, so the shared handle is used by one thread at a time.
 */
package com.selbero.azimov.model.baseDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachePidCategoryTable {
    private static CachePidCategoryTable instance;
    private SQLiteDatabase database;
    /**
     * Projection returned by queryAll, in this order.
     */
    private static String[] columns = {
            "_id",
            "cat_id",
            "title",
            "count",
            "thumb_image"};


    private CachePidCategoryTable(Context context) {

        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        database = storage.getDatabase();

    }


    /**
     * Locking the class keeps two first callers from building two instances; the context matters
     * only on the first call.
     */
    public synchronized static CachePidCategoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new CachePidCategoryTable(context);
        }

        return instance;
    }

    public synchronized Cursor queryAll() {
        return database.query("pid_category", columns, null, null, null, null, null);
    }

    public synchronized void deleteAll() {
        database.delete("pid_category", null, null);
    }


    /**
     * Each array element becomes one inserted row, and a key that is absent or JSON null is left
     * out of the values. An element that is not an object throws JSONException, which is logged
     * before the loop moves to the next element. Nothing checks for existing rows, so adding the
     * same array twice duplicates the categories.
     */
    public synchronized void addCategories(JSONArray categories) {

        if (categories == null) {
            return;
        }
        for (int i = 0; i < categories.length(); i++) {
            try {
                JSONObject catJson = categories.getJSONObject(i);
                ContentValues values = new ContentValues();
                if (catJson.has("id") && !catJson.isNull("id")) {
                    values.put("cat_id", catJson.getInt("id"));
                }
                if (catJson.has("title") && !catJson.isNull("title")) {
                    values.put("title", catJson.getString("title"));
                }
                if (catJson.has("count") && !catJson.isNull("count")) {
                    values.put("count", catJson.getString("count"));
                }
                if (catJson.has("thumb_image") && !catJson.isNull("thumb_image")) {
                    values.put("thumb_image", catJson.getString("thumb_image"));
                }

                database.insert("pid_category", null, values);
            } catch (JSONException e) {
                Log.verbose("com.selbero.azimov.model.baseDb.CachePidCategoryTable", "addCategories", e);
            }

        }

    }

    /**
     * Returns the title of the first row whose cat_id matches, or "" when there is none.
     */
    public synchronized String getCategoryTitle(int id) {


        Cursor cursor = database.query("pid_category", new String[]{"cat_id", "title"},
                "cat_id = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);


        if (cursor != null && cursor.moveToFirst()) {

            String val = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            cursor.close();
            return val;

        }
        cursor.close();

        return "";

    }
}
