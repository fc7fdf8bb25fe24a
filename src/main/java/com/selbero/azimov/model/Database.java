/*
 * Manages the app's local SQLCipher database: finding, validating, downloading, activating and
 * opening numbered copies of the database file. Each copy is named after the db name with a "_N"
 * suffix, where N comes from a version number stored in preferences. A found or downloaded file
 * waits in syncFile until updateDatabase validates it, records its path as current and opens it.
 * Update checks go through a response listener that either downloads a whole file or applies a SQL
 * change list inside one transaction. Registered listeners are told of progress, readiness, errors
 * and prompts on the main thread.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.pojo.SyncFile;
import com.selbero.azimov.pojo.otto.ClearDBPrompt;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every caller shares one open database, one downloading flag and one
 * pending file.
 */
public class Database {

    private static final String TAG = "com.selbero.azimov.model.Database";
    private static final String SYNC_LAST_CHECK_UPDATE = "lastCheckUpdate";
    private static final String PREF_WAITING_DB_URL_PROMPT = "pref_waiting_db_url_prompt";

    /**
     * Guards against starting a second update check or download while one is running; cleared on
     * every exit path of the update flow.
     */
    private static volatile boolean downloading = false;
    /**
     * Serializes updateDatabase with the asset copy in loadDatabase, so a file is not renamed
     * while another thread is choosing which file to open.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Weakly keyed set, so a listener that is no longer referenced elsewhere drops out without a
     * removeListener call.
     */
    private static final Set<OnModelInitializeListener> listeners = Collections
            .synchronizedSet(Collections.newSetFromMap(new WeakHashMap<OnModelInitializeListener, Boolean>()));
    /**
     * Holds a valid file that was discovered or downloaded and is waiting for updateDatabase to
     * make it current; initializeForced skips checks while it is set.
     */
    private static final SyncFile syncFile = new SyncFile();
    private static volatile SqliteDB sqliteDb = new SqliteDB();

    /**
     * Defaults to 0 when nothing was stored, so the first next version is 1.
     */
    private static synchronized int getStoredVersion() {
        return PrefsGlobal.getInstance().getInt(versionKey(), 0);
    }

    private static void resetLastCheckTime() {
        PrefsCache.getInstance().setLong(SYNC_LAST_CHECK_UPDATE, 0);
    }

    public synchronized static void setDownloading() {
        Log.verbose(TAG, "DATABASE :: "  + " set status downloading");
        downloading = true;
    }

    private static void updateLastCheckTime() {
        PrefsCache.getInstance().setLong(SYNC_LAST_CHECK_UPDATE, System.currentTimeMillis());
    }

    public synchronized static void clearDownloading() {
        Log.verbose(TAG, "DATABASE :: "  + " remove status downloading");
        downloading = false;
    }

    static void setStoredVersion(int version) {
        storeVersionNumber(version);
    }

    /**
     * Keeps the current and the previous copy: with stored version 5, files with suffix 1 to 3 are
     * deleted and 4 and 5 are kept.
     */
    public static void deletePreviousVersions() {
        final int currentVersion = getStoredVersion();
        deleteDbFilesBelow(currentVersion - 1);
    }

    public static void deleteDbFolder(Context cx) {
        File folder = new File(getDbDirectory(cx));
        if (folder.exists()) {
            FileUtil.deleteRecursively(folder);
        }
    }

    private static File getDbFile(Context cx) {
        return new File(getDbFilePath(cx));
    }

    /**
     * Reopens the database from the stored current path whenever the wrapper, its inner handle, or
     * the open state is missing. On a failed open the shared reference is set to null and null is
     * returned, so callers must check the result.
     */
    public static SqliteDB getDatabase() {
        final SqliteDB db = sqliteDb;

        boolean open = true;
        if (db == null) {
            Log.debug(TAG, "DB=null");
            open = false;
        } else {
            final SQLiteDatabase s = db.getDatabase();

            if (s == null) {
                Log.debug(TAG, "DB.getSQLiteDatabase()=null");
                open = false;
            } else if (!s.isOpen()) {
                Log.debug(TAG, "DB.getSQLiteDatabase() is closed");
                open = false;
            }
        }

        if (!open) {
            Log.debug(TAG, "DB not ready, opening...");
            final boolean attached = openDatabase();
            Log.debug(TAG, "DB open=" + attached);
            if (!attached) {
                Log.debug(TAG, "DB failed to open");
                sqliteDb = null;
            }
            // Reads the field again, because openDatabase replaced it with a fresh wrapper.
            return sqliteDb;
        }

        return db;
    }

    private static String languageKey() {
        return "db_language_key" + Model.getDbName();
    }

    private static String dbPathKey() {
        return "db_path_key" + Model.getDbName();
    }

    /**
     * Stores the name of the language of the database. It will be used to check
     * if the language setting of the device changes.
     */
    private static synchronized void storeLanguage(String language) {
        PrefsGlobal.getInstance().putString(languageKey(), language);
    }

    public static File getCurrentDbFile() {
        final String path = PrefsGlobal.getInstance().getString(dbPathKey(), "");
        return new File(path);
    }

    /**
     * Reads db_version from the info row with serial 1; returns 0 when there is no open database,
     * no row or any query error.
     */
    public static int getDbVersion() {
        int version = 0;
        SqliteDB db = getDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT db_version FROM info WHERE serial = 1");
                if (cursor != null && cursor.moveToFirst()) {
                    version = cursor.getInt(0);
                }
            } catch (Exception e) {
                Log.info(TAG, "Database error", e);
            } finally {
                DatabaseUtil.closeQuietly(cursor);
            }
        }
        return version;
    }

    /**
     * Returns the name of the language used when downloading the database.
     */
    private static synchronized String getStoredLanguage() {
        return PrefsGlobal.getInstance().getString(languageKey(),
                Locale.getDefault().getLanguage());
    }

    /**
     * With stored version 3 this is the databases folder plus "<dbName>.sqlite_3".
     */
    public static File getVersionedDbFile() {
        final int version = getStoredVersion();
        return new File(getDbDirectory(Controller.getAppContext()) + getDbFileName() + "_" + version);
    }

    /**
     * Pairs the file for stored version + 1 with that number; the number is only written back when
     * activate is called after the file proves valid.
     */
    public static NextDB getNextDb() {
        final int nextVersion = getNextVersion();
        File nextFile = new File(getDbDirectory(Controller.getAppContext()) + getDbFileName() + "_"
                + nextVersion);
        return new NextDB(nextVersion, nextFile);
    }

    private static String versionKey() {
        return "pref_version_number" + Model.getDbName();
    }

    /**
     * Unlike getDatabase, only inspects the current wrapper and never tries to open it.
     */
    public static boolean isDatabaseOpen() {
        if (sqliteDb != null) {
            final SQLiteDatabase db = sqliteDb.getDatabase();
            if (db != null)
                return db.isOpen();
        }
        return false;
    }

    public synchronized static boolean isDownloading() {
        return downloading;
    }

    /**
     * A version of 0 or below, including the 0 returned on errors, counts as empty.
     */
    public static boolean isDatabaseEmpty() {
        try {
            return getDbVersion() <= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks the external storage root against the larger threshold when it is mounted, and the
     * internal data directory against the smaller one otherwise.
     */
    private static boolean hasEnoughFreeSpace() {

        final boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());

        final long enoughBytes;
        File path = null;

        if (externalStorageAvailable) {
            // ~100MB.
            enoughBytes = 104857600L;
            try {
                path = Environment.getExternalStorageDirectory();
            } catch (IllegalArgumentException e) {
                // Assume 0 available
            }
        } else {
            // ~60MB.
            enoughBytes = 62914560L;
            path = Environment.getDataDirectory();
        }

        if (path == null) {
            return false;
        }

        final StatFs stats = new StatFs(path.getPath());
        stats.restat(path.getAbsolutePath());
        // Free space is available blocks times block size, and it must be strictly larger than the
        // threshold; for example 30000 blocks of 4096 bytes give 122,880,000 bytes, which passes
        // the external 104,857,600 check.
        final long blockSize = Reflect.getBlockSize(stats);
        final long availableBlocks = Reflect.getAvailableBlocks(stats);
        final long freeBytes = availableBlocks * blockSize;
        return freeBytes > enoughBytes;
    }

    public static boolean hasDownloadedDb() {
        final File file = syncFile.getFile();
        return file != null && file.exists();
    }

    private static synchronized int getNextVersion() {
        return getStoredVersion() + 1;
    }

    private static boolean isDbMissing() {
        final File file = syncFile.getFile();
        return file == null || !file.exists();
    }

    /**
     * One-shot: each listener hears onReady once and the set is then emptied, so later callers
     * must register again.
     */
    private static void notifyDbReady() {
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (OnModelInitializeListener listener : listeners) {
                        if (listener != null) {
                            listener.onReady();
                        }
                    }
                    listeners.clear();
                }
            }
        });
    }

    /**
     * Unlike the ready and error notices, this keeps the listeners registered.
     */
    private static void notifyUpToDate() {
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (OnModelInitializeListener listener : listeners) {
                        if (listener != null) {
                            listener.onAccessDenied();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the file at the path stored under dbPathKey, not the versioned file; the old wrapper
     * is closed first so only one handle is open. Any throwable during open is logged and reported
     * as false.
     */
    public static boolean openDatabase() {
        Log.debug(TAG, "Opening database");
        // Get versioned database
        final File file = getCurrentDbFile();

        if (file.exists()) {
            try {
                // Open versioned database
                final SqliteDB previous = sqliteDb;
                if (previous != null) {
                    previous.close();
                }
                resetSqliteDb();
                sqliteDb = new SqliteDB();
                sqliteDb.open(file);
                Log.debug(TAG, "Database open");
                return true;
            } catch (Throwable e) {
                Log.warn(TAG + ".openDB()", e.toString());
            }
        }

        return false;
    }

    public static void deleteOldFiles(int version, final String filename, final Pattern pattern) {
        deleteMatchingFiles(version, filename, pattern, null);
    }

    /**
     * Used with the stored version after activation, so every older numbered copy goes; the plain
     * "<dbName>.sqlite" file has no number and is kept.
     */
    private static void deleteDbFilesBelow(int version) {
        deleteOldFiles(version, Model.getDbName() + ".sqlite", Pattern.compile(Model.getDbName()
                + "\\.sqlite_(\\d+).*"));
    }

    public static void resetSqliteDb() {
        sqliteDb = new SqliteDB();
    }

    /**
     * Ends with a separator so file names can be appended directly.
     */
    public static String getDbDirectory(final Context context) {
        return Model.getFilesDirPath(context) + File.separator + "databases"
                + File.separator;
    }

    /**
     * When the device language differs from the one stored at download time, the database is
     * closed, its folder deleted and all cached preferences cleared, so a fresh download follows.
     * The pending file is dropped in either case.
     */
    public static void checkLanguageChange(Context context) {
        // If the language has changed, reset the db
        if (!Locale.getDefault().getLanguage().equals(getStoredLanguage())) {
            if (sqliteDb != null) {
                sqliteDb.close();
            }
            resetSqliteDb();
            deleteDbFolder(context);
            PrefsGlobal.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            PrefsCache.getInstance().clear();
            Prefs.clearAll();
        }
        syncFile.setFile(null);
    }

    private static void storeDbPath(String path) {
        PrefsGlobal.getInstance().putString(Database.dbPathKey(), path);
    }

    /**
     * Deletes files in the database folder whose name starts with filename and whose first
     * captured group is a number below version. With db name "app" and version 5, "app.sqlite_3"
     * is deleted while "app.sqlite_7" and "app.sqlite" are kept, since a name without a number
     * parses to Integer.MAX_VALUE.
     */
    public static void deleteMatchingFiles(final int version, final String filename,
            final Pattern pattern, final Preference prefs) {
        File folder = new File(getDbDirectory(Controller.getAppContext()));

        File[] oldFiles = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                final String name = pathname.getName();
                // Names must start with the db name
                if (name.startsWith(filename)) {

                    // Check how the rest of the name matches
                    final Matcher matcher = pattern.matcher(name);
                    final String versionNumber = matcher.find() ? matcher
                            .group(1) : "";

                    // Compare version number from filename with required
                    // version number
                    int fileVersion = Integer.MAX_VALUE;
                    try {
                        fileVersion = Integer.parseInt(versionNumber);
                    } catch (NumberFormatException e) {
                        // No version number in filename
                    }

                    // If version number is smaller than the required version
                    // return true
                    return fileVersion < version;
                }
                return false;
            }
        });

        // Call delete on all files
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                final String path = oldFile.getPath();
                final boolean deleted = new File(path).delete();
                // When a preference store is given, entries keyed by the SHA-256 hex of the path
                // and by the raw path are removed, but only for files actually deleted.
                if (deleted && prefs != null) {
                    prefs.remove(MathUtil.sha256Hex(path));
                    prefs.remove(path);
                }
                Log.verbose(TAG, path + " is deleted? " + deleted);
            }
        }
    }

    /**
     * Notify all listeners that an error has occurred.
     */
    private static void notifyError(final String message) {
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (OnModelInitializeListener listener : listeners) {
                        if (listener != null) {
                            listener.onError(message);
                        }
                    }
                    listeners.clear();
                }
            }
        });
    }

    public static String getDbFileName() {
        return Model.getDbName() + ".sqlite";
    }

    /**
     * Creates the listener that handles the response of the database update
     * check. If autoDownload is true, the full database is downloaded.
     * Otherwise the response type decides between a full download and an
     * incremental update.
     */
    private static OnStringListener createResponseListener(boolean autoDownload) {
        return buildResponseListener(autoDownload);
    }

    /**
     * Downloads at once on Wi-Fi or when the config allows it; otherwise the URL is saved in
     * preferences and offered to listeners through onDbUrl, and the downloading flag is cleared so
     * the download can be started later through startDbUpdate or downloadDatabase.
     */
    public static void handleDbUrl(final String url) {
        if (NetworkUtil.isWifi(Controller.getAppContext()) || CONFIG.skipDownloadDbDialogOnWifi()) {
            startDbUpdate(url);
        } else {
            clearDownloading();
            notifyDbUrlPrompt(url);
        }
    }

    /**
     * Runs under the lock: a valid pending file becomes the stored current path, and an invalid
     * one is deleted. The current file is then validated and opened; an invalid current file is
     * deleted and false is returned. On success, access restrictions, model start-up and cleanup
     * of older copies run on the disk thread. The pending file is cleared in every case.
     */
    public static boolean updateDatabase(final Context context) {
        final boolean attached;
        /*
         * Open downloaded db file
         */
        boolean newDbFile = false;
        lock.lock();
        try {
            final File file = syncFile.getFile();
            if (file != null && file.exists()) {
                if (isDbValid(file)) {
                    final String path = file.getPath();
                    Log.verbose(TAG, "DATABASE :: "  + " setting next db path to " + path);
                    newDbFile = true;
                    storeDbPath(path);
                } else {
                    Log.verbose(TAG, "DATABASE :: "  + " new invalid database is removed "
                            + file.delete());
                }
            }

            final File currentDb = getCurrentDbFile();
            Log.verbose(TAG, "DATABASE :: "  + " opening " + currentDb.toURI());

            if (!currentDb.exists() || !isDbValid(currentDb) ) {
                Log.verbose(TAG, "DATABASE :: "  + " database is not valid and was removed " +
                        currentDb.delete());
                attached = false;
            } else  {
                attached = openDatabase();
                Log.verbose(TAG, "DATABASE ::  Database is attached? " + attached);
                if (attached) {
                    Log.verbose(TAG, "DATABASE ::  AttendeeDB is attached ? " +
                            AttendeeApi.getInstance().isDbAttached());

                    // Copied into a final local so the background task sees whether a new file was
                    // just activated.
                    final boolean finalDbFile = newDbFile;
                    ThreadManager.diskManager().execute(new Runnable() {
                        @Override
                        public void run() {
                            new DatabaseAccessRestrictionUpdater().updateRestrictions(finalDbFile);
                            Model.startUp(context, finalDbFile);
                            deleteDbFilesBelow(getStoredVersion());
                        }
                    });
                }
            }
            syncFile.setFile(null);
        } finally {
            lock.unlock();
        }

        return attached;
    }

    /**
     * Copies every file under the assets folder "databases" into the database directory, creating
     * it first; a failed folder creation or an IOException stops the copy and is only logged.
     */
    private static void copyAssetDatabases(final Context context) {
        AssetManager assetman = context.getAssets();
        String dbDir = getDbDirectory(context);

        // Database directory
        File dir = new File(dbDir);

        // Create directory if needed
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.debug(TAG,
                        "copyAssetsDatabases: Create folder failed: " + dir);
                return;
            }
        }

        try {
            // All files in assets/databases
            String[] files = assetman.list("databases");

            // If files are found, copy them all to the database directory
            if (files != null) {

                for (String s : files) {
                    File f = new File(dbDir + s);
                    FileUtil.writeStreamToFile(assetman.open("databases/" + s), f);
                }
            }
        } catch (IOException e) {
            Log.verbose(TAG + ".copyAssetsDatabases()",
                    "Failed to copy assets DB");
        }
    }

    /**
     * Notify all listeners of the download progress.
     */
    private static void notifyProgress(final int percent) {
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (OnModelInitializeListener listener : listeners) {
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                }
            }
        });
    }

    public static void clearLastCheckTime() {
        PrefsCache.getInstance().setLong(SYNC_LAST_CHECK_UPDATE, 0);
    }

    /**
     * The argument is the change-list body; it is split on ";;;;;" separators, with surrounding
     * newlines removed, into SQL statements that run in one transaction. Progress is reported per
     * statement, so 4 statements give 25, 50, 75 and 100 percent. The transaction is marked
     * successful only after every statement ran without error.
     */
    public static void applyIncrementalUpdate(String url) {
        final Context context = Controller.getAppContext();
        final String[] queries = url.split("\n*;;;;;\n*");

        final SqliteDB db = getDatabase();
        int success = 0;

        if (db != null) {
            db.beginTransaction();

            int current = -1;
            try
            {
                // Get version number before update
                current = getDbVersion();
                int progress = 1;
                final int total = queries.length;

                // Apply all queries
                for (String query : queries) {
                    notifyProgress(progress * 100 / total);
                    progress++;
                    // Skips empty pieces such as one left by a trailing separator.
                    if (!TextUtils.isEmpty(query)) {
                        db.execSql(query);
                    }
                }

                db.setTransactionSuccessful();

                success = 1;
            } catch (Exception e) {
                Log.verbose(TAG,
                        "Error while executing incremental database update (query, current="
                                + current + ")");
            } finally {
                try
                {
                    db.endTransaction();
                } catch (IllegalStateException e) {
                    Log.verbose(
                            TAG,
                            "Error while executing incremental database update (endTransaction, current="
                                    + current + ")");
                }
            }
        }

        // Downloading is completed
        clearDownloading();

        // Success stays 0 when no database could be opened or any statement failed, and then a
        // forced full check runs with no listener attached.
        if (success != 0) {
            Log.debug(TAG, "Incremental schedule update successful");
            new DatabaseAccessRestrictionUpdater().updateRestrictions(true);
            Model.startUp(context, true);
            notifyDbReady();
        } else {
            // Incremental schedule update didn't succeed - check for full schedule update instead.
            notifyError("Incremental update skipped");
            Database.initializeForced(context, null, true);
        }

    }

    /**
     * The URL is persisted so the prompt can be shown again; downloadDatabase removes it.
     */
    private static void notifyDbUrlPrompt(final String url) {
        Prefs.getDefault().putString(PREF_WAITING_DB_URL_PROMPT, url);
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (OnModelInitializeListener listener : listeners) {
                        if (listener != null) {
                            listener.onDbUrl(url);
                        }
                    }
                }
            }
        });
    }

    private static synchronized void storeVersionNumber(int version) {
        PrefsGlobal.getInstance().putInt(versionKey(), version);
    }

    private static String getDbFilePath(final Context context) {
        return getDbDirectory(context) + getDbFileName();
    }

    /**
     * A stored database version of 0 marks a first download, the only case in which download
     * errors reach listeners.
     */
    public static void startDbUpdate(String url) {
        final boolean firstDownload = getDbVersion() == 0;
        downloadDatabase(url, firstDownload);
    }

    public static boolean isDbValid(File database) {
        final SqliteDB tester = new SqliteDB();
        boolean success = false;
        Cursor infoCursor = null;
        Cursor cursor = null;
        try {
            Log.verbose(TAG, "DATABASE :: "  + " running  validity check");
            tester.open(database);
            infoCursor = tester.rawQuery("SELECT * FROM info");
            cursor = tester.rawQuery("PRAGMA QUICK_CHECK");
            cursor.moveToFirst();
            final String result = cursor.getString(0);
            success = TextUtils.equals(result, "ok");
            Log.verbose(TAG, "DATABASE :: "  + " DB is valid ?" + result);
        } catch (Throwable t) {
            Log.info(TAG, "DATABASE :: "  + " FAILED valid check for " + database, t);
        } finally {
            DatabaseUtil.closeQuietly(infoCursor);
            DatabaseUtil.closeQuietly(cursor);
            tester.close();
        }
        return success;
    }

    /**
     * The response is handled on the disk thread. On success with parseable JSON, content is
     * required; a full download is chosen when autoDownload is set or type is "sqlite",
     * "changelist" fetches content as a change list, and any other type just ends the check.
     */
    private static OnStringListener buildResponseListener(final boolean autoDownload) {
        return (success, response, ignored) -> ThreadManager.diskManager().execute(new Runnable() {
            @Override
            public void run() {
                final Context context = Controller.getAppContext();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    Log.verbose(TAG, "DATABASE :: "  + e.getMessage());
                }

                // A successful request whose body is not JSON falls to the error branch with error
                // code 0, so listeners get the unknown-database error.
                if (success && obj != null) {
                    try {
                        // If a database update going to be done
                        String type = obj.optString("type", "");
                        String content = obj.getString("content");

                        // If autoDownload is true, always do a full db download
                        if (autoDownload) {
                            handleDbUrl(content);
                            return;
                        }

                        switch (type) {
                            case "sqlite":
                                handleDbUrl(content);
                                break;
                            case "changelist":
                                requestDbUrl(content);
                                break;
                            default:
                                clearDownloading();
                        }
                    } catch (JSONException e) {
                        Log.verbose(TAG, "DATABASE :: "  + e.getMessage());
                        clearDownloading();
                    }
                } else {

                    int errorCode = obj != null ? obj.optInt("error_code") : 0;

                    // Only error code 4016 routes to notifyUpToDate; every other failure reports
                    // the unknown-database error.
                    if (4016 == errorCode) {
                        notifyUpToDate();
                    } else {
                        notifyError(context.getString(R.string.error_database_unknown));
                    }

                    // Clear downloading since request failed
                    clearDownloading();
                }
            }
        });
    }

    /**
     * Returns true when a valid database is available without downloading. The current path is
     * tried first, then the versioned file, which is set as pending if it differs and is valid.
     * Invalid files are deleted on the way.
     */
    public static boolean loadDatabase(final Context context) {
        // Use asset DB if no valid file exists
        boolean isAppReady = false;
        final File currentDb = getCurrentDbFile();
        if (isDbValid(currentDb)) {
            isAppReady = true;
        } else  if (currentDb.exists()) {
            currentDb.delete();
        }

        // verify if there is a new database version
        // 1st time the currentDb and versionedDb might be the same
        final File versionedDb = getVersionedDbFile();
        if (!versionedDb.equals(currentDb)) {
            if (isDbValid(versionedDb)) {
                syncFile.setFile(versionedDb);
                isAppReady = true;
            } else if (versionedDb.exists()) {
                versionedDb.delete();
            }
        }

        // tryLock means this step is skipped, and false returned, if an update holds the lock.
        if (!isAppReady && lock.tryLock()) {
            try {
                copyAssetDatabases(context);

                // Renaming Shared database
                final File oldDbFile = getDbFile(context);
                final NextDB nextDb = getNextDb();
                final File file = nextDb.file;

                // Check that the rename was successful and the database file
                // exists
                if (oldDbFile.renameTo(file) && file.exists()) {
                    Log.debug(TAG, "Database exists: " + file);
                    isAppReady = isDbValid(file);

                    // Set filename as next new file and activate db file
                    if (isAppReady) {
                        syncFile.setFile(file);
                        nextDb.activate();
                    } else {
                        file.delete();
                    }

                    Log.debug(TAG, isAppReady ? "Existing database is valid."
                            : "Existing database is invalid.");
                } else {
                    Log.debug(TAG, "No database found at " + file);
                }
            } finally {
                lock.unlock();
            }
        }

        return isAppReady;
    }

    public static boolean isValidFile(File file) {
        return file.exists() && isDbValid(file);
    }

    /**
     * Initializes the model and notifies the listener with the result when
     * ready.
     */
    public static void initialize(Context context, OnModelInitializeListener listener) {
        initializeForced(context, listener, false);
    }

    /**
     * Initializes the model and notifies the listener with the result when
     * ready.
     *
     * @param ignoreDates Set to true to check for an update regardless of the last check time
     *                    and of the stored database.
     */
    public static void initializeForced(Context context, OnModelInitializeListener listener, boolean ignoreDates) {
        // The listener is registered even when the method then returns early, so it still hears
        // the result of a check already running.
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        // if we are already downloading or we already discovered file
        if (isDownloading() || syncFile.hasFile()) {
            return;
        }

        setDownloading();

        final boolean dbIsMissing = isDbMissing();
        final boolean currentDbFileExists = getCurrentDbFile().exists();

        // Skips the check when a current file exists, the call is not forced, and it is not the
        // case that a check is due while no file is pending. For example, with a current file, no
        // force, and the last check 10 seconds ago against a 60-second minimum, the method returns
        // here.
        if (!(isUpdateDue() && dbIsMissing) && currentDbFileExists && !ignoreDates) {
            clearDownloading();
            return;
        }

        Log.debug(TAG, "Checking for update...");
        // The time is stored before the network test, so an offline attempt also delays the next
        // unforced check.
        updateLastCheckTime();

        // Check internet connection
        if (!NetworkUtil.isOnline()) {
            clearDownloading();
            notifyError(context.getString(R.string.discover_click_to_retry));
            return;
        }

        final String appId = Model.getDbName();
        if (Util.isNotEmpty(appId )) {
            // Create response listener
            final OnStringListener responseListener = createResponseListener(ignoreDates);
            // Its answer is taken as a whole database, so a forced check asks for one as a first install does
            XomoAPI.requestString(appId, ignoreDates ? 0 : getDbVersion(), responseListener);
        } else {
            clearDownloading();
            notifyError(context.getString(R.string.error_database_unknown));
        }
    }

    /**
     * Fetches the change list with GET; on success its body goes to applyIncrementalUpdate, which
     * clears the downloading flag itself.
     */
    private static void requestDbUrl(String url) {
        final Context context = Controller.getAppContext();
        // Create API request
        ApiRequest request = ApiRequest.create(context, url);
        request.useGet();
        request.setListener((OnStringListener) (success, response, ignored) -> {
            if (success) {
                applyIncrementalUpdate(response);
            } else {
                notifyError(Controller.getAppContext().getString(R.string.error_database_unknown));
                clearDownloading();
            }
        });
        request.execute();
    }

    /**
     * With a minimum delay of 3600 seconds and a last check at T, an update is due once the clock
     * passes T + 3,600,000 ms; a stored time of 0 makes it due at once.
     */
    private static boolean isUpdateDue() {
        long due = CONFIG.databaseCheckMinDelaySeconds() * 1000;
        return System.currentTimeMillis() > PrefsCache.getInstance().getLong(SYNC_LAST_CHECK_UPDATE, 0) + due;
    }

    /**
     * Downloads a new database (this can take a while). If the required amount of space is in the storage
     * amd the file is downloaded corrected the listener callback onReady() will be called, otherwise onError(String)
     *
     * @param url           Url from which the database file can be downloaded.
     * @param notifyOnError If an error in the download should call the onError of any registered
     *                      OnModelInitializeListener or not.
     */
    public static void downloadDatabase(String url, final boolean notifyOnError) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Removing the saved URL and posting ClearDBPrompt stops any pending Wi-Fi prompt from
        // being shown again.
        Prefs.getDefault().remove(PREF_WAITING_DB_URL_PROMPT);
        BusProvider.post(new ClearDBPrompt());

        final Context context = Controller.getAppContext();
        Log.debug(TAG, "downloadDb(): first db download? " + notifyOnError);

        setDownloading();

        // Check internet connection
        if (!NetworkUtil.isOnline()) {
            if (notifyOnError) {
                notifyError(context.getString(R.string.internet_connection_required_schedule));
            }
            clearDownloading();
            return;
        }

        updateLastCheckTime();

        // Check if there is enough storage space
        if (notifyOnError && !hasEnoughFreeSpace()) {
            notifyError(context.getString(R.string.could_not_download_database_free_space));
            clearDownloading();
            return;
        }

        // The file goes to the next version's name, so the open current file is not overwritten
        // while downloading.
        final NextDB nextDb = getNextDb();
        final File file = nextDb.file;
        XomoAPI.downloadFile(context, file, url,
                (bytesRead, contentLength) -> notifyProgress((int) (bytesRead * 100 / contentLength)),
                success -> {
                    final boolean valid = isDbValid(file);
                    // If download was successful, store the language
                    if (success && valid) {
                        storeLanguage(Locale.getDefault().getLanguage());
                        syncFile.setFile(file);
                        // active db
                        nextDb.activate();
                    }

                    // Download is completed
                    clearDownloading();

                    // Report back result on main thread
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {

                                @Override
                                public void run() {
                                    if (success) {
                                        if (valid) {
                                            notifyDbReady();
                                        } else if (notifyOnError) {
                                            notifyError("Schedule not valid");
                                        }
                                    }
                                    else if (notifyOnError) {
                                        notifyError(Controller
                                                .getAppContext()
                                                .getString(
                                                        R.string.schedule_update_database_error));
                                    }
                                    // After an invalid file the last check time is cleared, so the
                                    // next unforced check is due at once.
                                    if (!valid) {
                                        // Allow the next update check right away
                                        resetLastCheckTime();
                                    }
                                }
                            });
                });
    }

    public static void removeListener(OnModelInitializeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * onReady, onProgress, onError, onAccessDenied and onDbUrl are called on the main thread by
     * the notify methods in this class.
     */
    public interface OnModelInitializeListener {
        public void onReady();

        public void onProgress(int percent);

        public void onResult(boolean success);

        public void onError(String message);

        public void onAccessDenied();

        public void onDbUrl(String url);
    }

    /**
     * Couples a candidate version number with its file name so the number is stored only after the
     * file at that name has proved valid.
     */
    private static class NextDB {
        public final int version;

        public final File file;

        public NextDB(int incomingVersion, File file) {
            this.version = incomingVersion;
            this.file = file;
        }

        /**
         * Writes this version as the stored one, which moves getVersionedDbFile and getNextDb
         * forward.
         */
        public void activate() {
            setStoredVersion(version);
        }
    }

}
