package com.selbero.azimov.model.userData;

import android.content.Context;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base for user data objects. Every database access goes through the UserData singleton.
 */
public abstract class UserDataBase extends DataObject {

    protected UserDataBase() {
    }

    /**
     * The context is ignored and the call matches getDatabase().
     */
    @Deprecated
    public static SQLiteDatabase getDatabase(Context context) {
        return UserData.getInstance().getDatabase();
    }

    public static SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }

    @Override // com.selbero.azimov.model.DataObject
    public String getStringOrDefault(String column, String defaultValue) {
        // Looks up the column of the row whose _id is this object's serial in getTableName, with
        // defaultValue as the fallback.
        return new SqliteDB(getDatabase()).queryString(getTableName(), column, " _id = ?", new String[]{String.valueOf(getSerial())}, null, null, null, defaultValue);
    }

    @Override // com.selbero.azimov.model.DataObject
    public String getTableName() {
        // Subclasses return their table here, and getStringOrDefault queries it.
        return null;
    }

    @Override // com.selbero.azimov.model.DataObject
    protected void loadData() {
    }
}
