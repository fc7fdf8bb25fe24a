/*
 * Application subclass that stores itself in a static field so getInstance and getAppContext work
 * anywhere after its onCreate. It initializes logging, ThreeTen time zones, navigation, products
 * and settings in a fixed order. On low memory, or at critical and higher trim levels, it drops
 * the image cache and the file cache's memory cache.
 */
package com.selbero.azimov;

import android.app.Application;
import android.content.Context;

import com.pritelor.core.model.Product;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;

public class Controller extends Application {
    /**
     * Null until onCreate runs, and getInstance throws IllegalStateException before then.
     */
    private static Application instance;

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    public static Application getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("Application not created yet!");
    }

    public void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        // Assigned before the init calls below, so any of them that reach getInstance or
        // getAppContext find the application.
        instance = this;
        // Log is initialized before the first log line that follows.
        Log.init(this);
        Log.verbose("eb.Controller", "onCreate");
        AndroidThreeTen.init(this);
        Nav.registerAll(applicationContext);
        Product.init(applicationContext);
        Settings.initialize(applicationContext);
        // Product.init must run before getInstance here.
        Product.getInstance().initialize();
    }

    public void onLowMemory() {
        Log.debug("eb.Controller", "x THE CACHE FROM LOW MEMORY");
        // Clears both caches unconditionally, whatever the trim level.
        ImageUtil.clearCache();
        FileCache.getInstance().clearMemoryCache();
        super.onLowMemory();
    }

    /**
     * Lower levels such as TRIM_MEMORY_RUNNING_LOW (10) and TRIM_MEMORY_RUNNING_MODERATE (5) are
     * below TRIM_MEMORY_RUNNING_CRITICAL (15) and keep the caches.
     */
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_RUNNING_CRITICAL and every higher level, including the background levels,
        // clear the caches.
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.debug("eb.Controller", "CLEARING THE CACHE FROM LOW MEMORY TRIM LEVEL: " + level);
            ImageUtil.clearCache();
            FileCache.getInstance().clearMemoryCache();
        }
        super.onTrimMemory(level);
    }
}
