/*
 * Small SQLCipher helpers that join enum sets, check whether a database is open or has a table,
 * and close cursors.
 */
package com.selbero.azimov.util;

import android.database.Cursor;

import java.util.EnumSet;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtil {

   /**
    * EnumSet iterates in declaration order, and each value's toString is appended with bare
    * commas: {RED, BLUE} gives "RED,BLUE", and an empty set gives an empty string.
    */
   public static String joinEnums(EnumSet<?> es)
   {
       StringBuilder b = new StringBuilder();
       for (Enum<?> e : es)
       {
           if (b.length() > 0) b.append(",");
           b.append(e);
       }  
       return b.toString();
   }

    public static boolean isDatabaseOpen(SQLiteDatabase database) {
        return database != null && database.isOpen();
    }

    public static boolean hasTable(SQLiteDatabase database, String table) {
        Cursor c = null;
        boolean tableExists = false;
        try {
            // sqlite_master lists the schema's tables. An SQLException is only logged and yields
            // false, and the cursor is closed in every case.
            c = database.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{table});
            if (c != null && c.getCount() > 0) {
                tableExists = true;
            }
        } catch (SQLException e) {
            Log.verbose("DatabaseUtil", e.getMessage());
        } finally {
            closeQuietly(c);
        }
        return tableExists;
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
