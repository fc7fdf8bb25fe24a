/*
 * Caches tip types in a local SQLite table behind one instance per process. init opens the
 * database and fills it from the bundled tip_types.json asset, but only while the table is empty.
 * getInstance requires that init has already run. get looks up a type by id and falls back to a
 * default "Other" type for unknown ids. insert keeps any existing row for an id, while replace
 * overwrites it.
 */
package com.dorralio.livesafesdk.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.dorralio.livesafesdk.common.Table;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.livesafesdk.utils.Assets;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.List;

public final class TipTypeTable extends Table {

	private static final String TAG = "TipTypeTable";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, and the next init then fills it
	 * again from the asset because it is empty.
	 */
	private static final int VERSION = 4;
	private static final String DATABASE_NAME = "com.dorralio.livesafesdk.tiptype.db";
	
	private static final String TABLE_NAME = "tipTypeTable";
	private static final String ID_COLUMN = "_id";
	private static final String NAME_COLUMN = "name";
	private static final String ICON_COLUMN = "icon";
	private static final String MAP_ICON_COLUMN = "mapIcon";
	private static final String HINT_COLUMN = "hint";
	private static final String CHAT_COLUMN = "chat";
	private static final String IS_ANONYMOUS_DISABLED_COLUMN = "anonymous";
	private static final String IS_VISIBLE = "isVisible";
    
    private boolean empty;

    /**
     * Set once by the first init call; it stays null until then.
     */
    private static TipTypeTable INSTANCE;
	
	private TipTypeTable(Context context) {
		
		super();
		
		// Opening the writable database here runs onCreate or onUpgrade when needed, before
		// prePopulate checks for rows.
		database = new DatabaseHelper(context).getWritableDatabase();
		
	}
	
	private String getCreateTableSql() {
		
		// The id column holds the tip type value and is the primary key, so there is at most one
		// row per value; hint and chat default to empty text.
		return String.format("CREATE TABLE %s "
						+ "(%s integer PRIMARY KEY, %s string, %s string, %s string, "
						+ "%s string DEFAULT '', %s string DEFAULT '', %s boolean, %s boolean);",
						TABLE_NAME, ID_COLUMN, NAME_COLUMN, ICON_COLUMN, MAP_ICON_COLUMN,
						HINT_COLUMN, CHAT_COLUMN, IS_ANONYMOUS_DISABLED_COLUMN, IS_VISIBLE);
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			db.execSQL(getCreateTableSql());
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Every upgrade discards all rows, whatever the old and new versions are.
			db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_NAME));
			db.execSQL(getCreateTableSql());
			
		}

	}
    
	static TipTypeTable getInstance() {

		// Callers must have run init first.
		Validate.notNull(INSTANCE, "TipTypeTable INSTANCE");
		
		return INSTANCE;
	}
	
	public static TipTypeTable init(Context context) {
		
		// Later calls return the existing instance and ignore their context, so the asset is
		// loaded at most once per process.
		if(INSTANCE == null) {
			INSTANCE = new TipTypeTable(context);
			INSTANCE.prePopulate(context);
		}
		
		return INSTANCE;
	}
	
    public boolean isEmpty() {
        
        return isDbEmpty(database, TABLE_NAME);
    }
    
	private void insertFromJson(Context context) {
		
		String json = Assets.readFile(context, "tip_types.json");

		Gson gson = new Gson();
		
        // The asset has the same shape as the server's tip type response; its list goes through
        // insert, so any id already present is left untouched.
        TipTypeRsp tipTypeRsp = gson.fromJson(json, TipTypeRsp.class);
        
        insert(tipTypeRsp.tipTypes);
	}
	
	private ContentValues tipTypeToContentValues(TipType tipType) {
		
		Validate.notNull(tipType, "tipType");
		
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(ID_COLUMN, tipType.getValue());
		contentValues.put(NAME_COLUMN, tipType.getName());
		contentValues.put(ICON_COLUMN, tipType.getIcon());
		contentValues.put(MAP_ICON_COLUMN, tipType.getMapIcon());
		contentValues.put(HINT_COLUMN, tipType.getHintText());
		contentValues.put(CHAT_COLUMN, tipType.getChatText());
		contentValues.put(IS_ANONYMOUS_DISABLED_COLUMN, tipType.isAnonymousDisabled());
		contentValues.put(IS_VISIBLE, tipType.isVisible());
		
		return contentValues;
	}

	/**
     * Prepopulates the db, but only if no data exists in the table.  If data exists in the table, the table
     * is left as is.
     */
    public void prePopulate(Context context) {

        if(isDbEmpty(database, TABLE_NAME)) {

            insertFromJson(context);

        }
        
    }
    
    public TipType get(int value) {

        final String whereClause = ID_COLUMN + " = ?";

        // The id is bound as a string argument to the ? placeholder.
        String[] arguments = {Long.toString(value)};

        Cursor cursor = this.database.query(TABLE_NAME, null, whereClause, arguments, null, null, null, null);

        // The id is the primary key, so the count is 0 or 1. An unknown id gives a default "Other"
        // type with value 0 instead of null.
        if (cursor.getCount() != 1) {
            cursor.close();
            return new TipType(0, "Other", "https://static.example/images/tiptypes/default/eventtype0.png",
                    "https://static.example/images/tiptypes/map/mapeventtype0.png", "", "");
        }

        cursor.moveToFirst();

        final TipType eventType = new TipType(getInt(cursor, ID_COLUMN),
                getString(cursor, NAME_COLUMN), getString(cursor, ICON_COLUMN),
                getString(cursor, MAP_ICON_COLUMN), getString(cursor, HINT_COLUMN),
                getString(cursor, CHAT_COLUMN), getBoolean(cursor, IS_ANONYMOUS_DISABLED_COLUMN), getBoolean(cursor, IS_VISIBLE));

        cursor.close();
        return eventType;
    }
    
    /**
     * This inserts one {@link TipType} object per row in the database.
     *
     * @param tipTypes the list of {@link TipType}s
     */
    void insert(List<TipType> tipTypes) {
        
        for (TipType tipType : tipTypes) {
            insert(tipType);
        }
        
	}
    
    /**
     * SQLite REPLACE deletes any row with the same primary key before inserting, so this
     * overwrites a stored tip type, unlike insert.
     */
    void replace(TipType tipType) {
        
        final ContentValues contentValues = tipTypeToContentValues(tipType);
        final long newRowId = database.replace(TABLE_NAME, null, contentValues);
        
        if (newRowId == -1) {
            String message = "error replacing tip type: " + tipType.toString();
        }

    }

    void insert(TipType tipType) {

        // get() never returns null, so check for an existing row directly
        final Cursor cursor = database.query(TABLE_NAME, null, ID_COLUMN + " = ?",
                new String[]{Long.toString(tipType.getValue())}, null, null, null, null);
        // Insert is first-writer-wins: a row with this id keeps its stored values, and replace is
        // the way to change them.
        final boolean exists = cursor.getCount() > 0;
        cursor.close();

        if (exists) {
            return;
        }

        final ContentValues contentValues = tipTypeToContentValues(tipType);
        final long newRowId = database.insert(TABLE_NAME, null, contentValues);

		// SQLiteDatabase.insert returns -1 when the row could not be written.
		if (newRowId == -1) {
			String message = "error inserting tip type: " + tipType.toString();
		}
		
	}

}
