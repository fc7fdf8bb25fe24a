/*
 * Coordinates database start-up, the current database name and the app's file locations.
 * initialize closes any open database, checks for a language change, copies bundled cache assets
 * once and loads the database on a background executor, reporting the result to the listener.
 * startUp resets caches on the main thread and posts bus events. It then queues runPostInit on
 * that executor, which reloads theme and screen data, reschedules reminders, syncs the calendar
 * and calls the registered update listeners last. The database name and last version code live in
 * global preferences.
 */
package com.selbero.azimov.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.selbero.azimov.pojo.ScreenHelper;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * DB / model related functions.
 *
 */
public class Model {
    /**
     * Set by getFilesDirPath on its first call and never recomputed.
     */
    private static String cacheDirPath;

    /**
     * See: com.selbero.azimov.model.Model#addUpdateListener
     */
    public interface OnDatabaseUpdateCompleteListener {
        void onDatabaseUpdateComplete();
    }

    /**
     * Weak keys mean a listener stays only while something else references it, so one held only
     * here can vanish. Iteration locks the set, as a synchronized set requires.
     */
    private static final Set<OnDatabaseUpdateCompleteListener> updateListeners =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<OnDatabaseUpdateCompleteListener, Boolean>()));

    /**
     * Passing null clears the name held by AppInfoProvider as well.
     */
    public static void resetDbName(){
	    PrefsGlobal.getInstance().remove("currentDbName");
	    syncDbNameToProduct(null);
    }

    public static String getDbName() {
        // With the multi-database picker the name is the stored choice, empty when none was made;
        // otherwise it is the fixed event_code resource.
        return CONFIG.multiDbPickerEnabled() ? PrefsGlobal.getInstance().getString("currentDbName", "") : Controller.getAppContext().getString(R.string.event_code);
    }

	public static void setCurrentPidOriginalId(String pidOriginalId) {
		PrefsGlobal.getInstance().putString("currentPidOriginalId", pidOriginalId);
	}

	public static String getAppCode(Context ctx){
		return ctx.getString(R.string.app_code);
	}

    /**
     * This should run after the databases init code finishes running; so including work here that queries the DB
     */
    @SuppressLint("MissingPermission")
    private static void runPostInit(Context ctx) {
        Theme.clearCache();
        Theme.loadPreMainTheme();

        ScreenHelper.reset();
        ScreenHelper.getInstance().loadScreenTable();
        // The flag is cleared before rescheduling, so each time it is set the reschedule runs
        // once.
        if (CONFIG.enableReminders() && PrefsGlobal.getInstance().getBoolean("AlarmSetter.PREF_FRESH_BOOT", false)) {
            PrefsGlobal.getInstance().putBoolean("AlarmSetter.PREF_FRESH_BOOT", false);
            EventFavorites.rescheduleReminders();
        }
        MapRegion.copyOverlaysToDevice(ctx);

        Product.getInstance().getAppComponent(PushServiceAdapter.class).updateXomoPid(getDbName());

		if (new DangerousPermissionHelper(Manifest.permission.WRITE_CALENDAR).arePermissionsGranted())
    		AgendaUtil.syncAgenda(ctx);

        // The pending action runs after the theme, screen table and calendar work above.
        final Runnable pendingAction = Product.getInstance().getPendingAction();
        if (pendingAction != null) {
            pendingAction.run();
        }

        // Listeners are told last, once all the post-init steps above have run.
        notifyUpdateListeners();
    }

    /**
     * Uses the external app files dir when storage is usable and the dir exists, else the internal
     * files dir.
     */
    public static String getFilesDirPath(Context ctx) {
        if (cacheDirPath == null) {
            if (isExternalStorageUsable()) {
                final File cacheDir = ctx.getExternalFilesDir(null);
                if (cacheDir != null)
                    cacheDirPath = cacheDir.toString();
            }
            if (TextUtils.isEmpty(cacheDirPath))
                cacheDirPath = ctx.getFilesDir().toString();
        }
        return cacheDirPath;
    }

    /**
     * Three cases: with no stored code, it stores the current one and returns false; a stored -1
     * returns true; any other stored code returns true when it differs from the running one, e.g.
     * 41 stored and 42 running. A mismatch does not update the stored code; saveLastVersionCode
     * does that.
     */
    public static boolean needsUpgrade() {
        int lastVersionCode = PrefsGlobal.getInstance().getInt("lastversioncode", -1);
        boolean neverSet = !PrefsGlobal.getInstance().contains("lastversioncode");
        // Record the current version code the first time this runs.
        if (neverSet)
            saveLastVersionCode();
        if (lastVersionCode == -1 && !neverSet) {
            return true;
        }
        return lastVersionCode != -1 && lastVersionCode != Util.getVersionCode();
    }

    private static void notifyUpdateListeners() {
        synchronized (updateListeners) {
            for (OnDatabaseUpdateCompleteListener l : updateListeners) {
                if (l != null) {
                    l.onDatabaseUpdateComplete();
                }
            }
        }
    }

    /**
     * Skipped when no Product instance exists.
     */
    private static void syncDbNameToProduct(final String dbName){
        Product product = Product.getInstance();
        if(product != null){
            product.getAppComponent(AppInfoProvider.class).setDatabaseName(dbName);
        }
    }

    public static void setDbName(String dbName) {
        PrefsGlobal.getInstance().putString("currentDbName", dbName);
        syncDbNameToProduct(dbName);
    }

    /**
     * Not cached: the path is rebuilt on every call and ends with a separator. It is returned even
     * when mkdirs fails, which is only logged.
     */
    public static String getCacheDirPath(Context ctx) {
        String path;
        if (isExternalStorageUsable() && ctx.getExternalCacheDir() != null)
            path = ctx.getExternalCacheDir().toString() + File.separator;
        else
            path = ctx.getCacheDir().toString() + File.separator;
        File directory = new File(path);
        if (!directory.exists()) {
            boolean res = directory.mkdirs();
            if (!res) {
                Log.info(Model.class.getSimpleName(), "Could not create folder");
                Log.verbose(Model.class.getSimpleName(), "\t" + directory);
            }
        }
        return path;
    }

    /**
     * Usable only when external storage is mounted, the product is neither of the two listed, and
     * arm64-v8a is not among the supported 64-bit ABIs. The non-short-circuit & evaluates all
     * three terms.
     */
    private static boolean isExternalStorageUsable() {
        boolean ignoreThisDue64bitDeviceFilesystemChanges = Build.PRODUCT.equals("volantis")
                || Build.PRODUCT.startsWith("htc_him")
                ;
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                & !ignoreThisDue64bitDeviceFilesystemChanges
                & !ArrayUtil.contains(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a")
        );
    }

    private static final String PREF_CACHED_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED";

    private static void copyAssetsCache(Context ctx) {
        final AssetManager assets = ctx.getAssets();

        if (!PrefsGlobal.getInstance().getBoolean(PREF_CACHED_FILES_COPIED, false)) {
            try {
                String[] cacheFiles = assets.list("cache");
                FileCache cache = FileCache.getInstance();
                for (String file : cacheFiles) {
                    cache.addStreamToCache(file, assets.open("cache/" + file));
                }
            } catch (IOException x) {
                Log.error(Model.class.getSimpleName(), "copyAssetsCacheToDevice() Failed to copy assets cache", x);
            }
            // The flag is written after the try, so a failed copy is also marked done and is not
            // tried again.
            PrefsGlobal.getInstance().putBoolean(PREF_CACHED_FILES_COPIED, true);
        }
    }

    /**
     * Runs on the serial background executor. The current database is closed before the language
     * check and reload, and the listener gets the load result on that thread.
     */
    public static void initialize(Context ctx, Database.OnModelInitializeListener listener) {
        ThreadManager.serialManager().execute(
                ()-> {
                    SqliteDB currentDB = Database.getDatabase();
                    if (currentDB != null) {
                        currentDB.close();
                    }
                    Database.checkLanguageChange(ctx);
                    copyAssetsCache(ctx);

                    boolean loaded = Database.loadDatabase(ctx);
                    listener.onResult(loaded);
                }
        );
    }

    /**
     * Bus event with no fields, posted only when a new database was opened.
     */
    public static class OnNewDatabaseOpen {
    }

    private static void runInitTasks(Context ctx, boolean newDatabase) {
        // Run on the main thread
        Util.runOnMainThread(
                ()-> {
                    // All cache resets happen before DbInitTaskedFinished is posted below.
                    PrefsCache.getInstance().clear();
                    Settings.ensureInitialized();
                    Event.clearProjectionCache();
                    FavConfig.reset();
                    DateUtil.reset();
                    Reflect.idCache.clear();
                    Product.getInstance().getAnalyticsManager().reset();
                    DeepMapSettings.resetInstance();
                    if (newDatabase) {
                        HtmlPage.clearCache();
                        BusProvider.getBus().post(new OnNewDatabaseOpen());
                        Theme.checkImagesCached((OnFinishListener) null);
                    }
                    // runPostInit is queued afterwards on the same executor that initialize uses.
                    BusProvider.post(new DbInitTaskedFinished());
                    // The post-init work runs on a background thread
                    ThreadManager.serialManager().execute(
                            ()-> {
                                runPostInit(ctx);
                            }
                    );
                });
    }

    public static void saveLastVersionCode() {
        PrefsGlobal.getInstance().putInt("lastversioncode", Util.getVersionCode());
    }

    public static void startUp(Context ctx, boolean newDatabase) {
        // DeepMapSettings is reset here at once and again on the main thread inside runInitTasks.
        DeepMapSettings.resetInstance();
        AttendeeApi.getInstance().reset();
        runInitTasks(ctx, newDatabase);
    }

    /**
     * Null is ignored. Listeners are called from runPostInit on its background thread.
     */
    public static void addUpdateListener(OnDatabaseUpdateCompleteListener listener) {
        if(listener != null){
            synchronized (updateListeners){
                updateListeners.add(listener);
            }
        }
    }

    public static void removeUpdateListener(OnDatabaseUpdateCompleteListener listener) {
        synchronized (updateListeners) {
            updateListeners.remove(listener);
        }
    }
}
