package com.selbero.azimov.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages file cache stuff.
 */
public final class FileCache {

    /**
     * Created lazily on first use with the app's cache directory path.
     */
    private static FileCache _instance;

    private File cacheDir;

    /**
     * Keyed by cache file name. An entry exists only while a download for that file is in flight
     * and holds every listener waiting on it.
     */
    private Hashtable<String, List<WeakReference<Listener>>> lListenerCacheFiles = new Hashtable<>();

    public static FileCache getInstance() {
        if (null == _instance) {
            String str = Model.getCacheDirPath(Controller.getAppContext());
            _instance = new FileCache(str);
        }
        return _instance;
    }

    /**
     * Private Constructor.
     */
    private FileCache(String cacheDirPath) {
        cacheDir = new File(cacheDirPath);

        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Log.info("com.selbero.azimov.util.FileCache", "Could not create folder");
                Log.verbose("com.selbero.azimov.util.FileCache", "\t" + cacheDir);
            }
        }

        // maxMemory in KB; a tenth of it becomes the LruCache budget, e.g. a 256 MB heap gives
        // 262144 KB and a 26214 KB cache.
        int memoryClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int memoryCacheSize = memoryClass / 10;

        Log.verbose("com.selbero.azimov.util.FileCache", "Memory Cache Size = "+memoryCacheSize + "Kb");

        // Entries are weighed in whole KB to match the budget, so a drawable under 1 KB counts as
        // 0.
        memoryCache = new LruCache<String, Drawable>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return (int) (ImageUtil.getMemorySize(value) / 1024);
            }
        };
    }

    /**
     * Get a cache file given the url.
     */
    private File getCacheFile(String strUrl) {
        return new File(cacheDir + "/" + toFileName(strUrl));
    }

    /**
     * Helper method to return the value from cache,
     * NOTE: No DB association
     */
    public static Drawable getMemoryDrawable(String key) {
        // The current database name is appended to keys so events don't share entries; in
        // multi-event mode or with no database name nothing is read or stored.
        if (MultiEventMode.isMultiEventMode()) {
            return null;
        } else if (!TextUtils.isEmpty(Model.getDbName())) {
            key = key + "_" + Model.getDbName();
            return FileCache.getInstance().memoryCache.get(key);
        }
        return null;
    }

    /**
     * Builds the cache file name for a url.
     */
    private String toFileName(String strUrl) {
        // Hashing the url means the same url always maps to the same file name.
        return MathUtil.md5Hex(strUrl) + ".dat";
    }

    /**
     * Get the file given the url.
     */
    public final File getOrDownloadFile(String strUrl) {
        if (TextUtils.isEmpty(strUrl)) {
            return null;
        }

        File file = this.getCacheFile(strUrl);

        // need to update the cache with the file
        if (!file.exists() || file.length() <= 0) {
            // Runs the downloader on the calling thread, so this call blocks until it finishes. A
            // zero-length file counts as missing.
            FileDownloader fd = new FileDownloader(file, strUrl, null, false, "");

            fd.run();
        }

        if (!file.exists()) {
            return null;
        }

        return file;
    }

    /**
     * Helper method to set the value into cache, same class helper for finding the value
     */
    public static void putMemoryDrawable(String key, Drawable value) {
        if (value == null) {
            // nothing to cache
            return;
        }

        if (MultiEventMode.isMultiEventMode()) {
            return;
        } else if (!TextUtils.isEmpty(Model.getDbName())) {
            key = key + "_" + Model.getDbName();
            FileCache.getInstance().memoryCache.put(key, value);
        }
    }

    /**
     * Get the file if it is cached.
     */
    public final File getFileIfCached(String strUrl) {
        // isCached checks existence only, so a zero-length cached file still starts a background
        // download here.
        if (this.isCached(strUrl)) {
            return getFileAsync(strUrl, null);
        }

        return null;
    }

    /**
     * Get the drawable from the memory cache, or create it with the runnable and cache it.
     */
    public static Drawable getOrCreateMemoryDrawable(String key, DrawableRunnable runnable) {
        // A null result is not cached, and when memory caching is off the runnable runs on every
        // call.
        Drawable drawable = getMemoryDrawable(key);
        if (drawable == null) {
            drawable = runnable.run();
            putMemoryDrawable(key, drawable);
        }
        return drawable;
    }

    /**
     * Interface used that accepts a drawable producing runnable
     */
    public interface DrawableRunnable {
        public Drawable run();
    }

    /**
     * Check if the file has been cached.
     */
    public boolean isCached(String strUrl) {
        if (TextUtils.isEmpty(strUrl)) {
            return false;
        }

        File file = getCacheFile(strUrl);
        return file.exists();
    }

    /**
     * Add a dat file to the cache dir.
     */
    public void addStreamToCache(String fileName, InputStream in) {
        File outFile = new File(cacheDir + "/" + fileName);

        try {
            FileUtil.writeStreamToFile(in, outFile);
        } catch (IOException e) {
            Log.info("com.selbero.azimov.util.FileCache", "addDatFileToCache", e);
        }
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /**
     * Interface to listen to the downloaded content and return it.
     */
    public interface Listener {
        public void onFile(String strUrl, File file, String id, boolean fromNetwork);
    }

    /**
     * Interface to listen to downloaded bitmaps.
     */
    public interface ListenerBitmap {
        public void onBitmapLoaded(String strUrl, Bitmap bitmap, boolean fromCache);
    }

    private LruCache<String, Drawable> memoryCache;


    /**
     * Get file asynchronously, set up a call back for this.
     */
    public final File getFileAsync(String strUrl, Listener listener) {
        return fetchFile(strUrl, listener, null, false, false, false);
    }

    public final File fetchFile(String strUrl, Listener listener, OnProgressListener progressListener, boolean useAuth, boolean useUrlExt, boolean forceDownload) {
        File file;

        if (TextUtils.isEmpty(strUrl)) {
            return null;
        }

        // Keeps the url's last path segment, slash included, e.g. "/b.png", so the cached name
        // keeps its extension.
        if (useUrlExt) {
            String fileDstName = strUrl.substring(strUrl.lastIndexOf("/"));
            file = new File(cacheDir + "/" + fileDstName);
        } else {
            file = getCacheFile(strUrl);
        }

        final String fileName = file.getName();

        // need to update the cache with the file
        if (forceDownload || !file.exists() || file.length() <= 0) {
            // Only the first request for a file starts a download; later requests while it is in
            // flight just add their listener.
            if (!lListenerCacheFiles.containsKey(fileName)) {
                // add listener:
                List<WeakReference<Listener>> lListener = Collections.synchronizedList(new LinkedList<WeakReference<Listener>>());
                // Listeners are held weakly, so one with no other strong reference may be
                // collected and never called.
                lListener.add(new WeakReference<>(listener));
                lListenerCacheFiles.put(fileName, lListener);

                // download and set callback
                FileDownloader fd = new FileDownloader(file, strUrl, progressListener, useAuth, "") {
                    @Override
                    public void onComplete(boolean wasSuccess) {
                        File fetchedFile; // final
                        File tmpFetchedFile = getOutputFile();

                        // set fetched File
                        fetchedFile = wasSuccess || tmpFetchedFile.exists() ? tmpFetchedFile : null;

                        // callback
                        List<WeakReference<Listener>> lListener = lListenerCacheFiles.remove(tmpFetchedFile.getName());

                        // The entry is removed first so a later request downloads again, then every
                        // listener still alive is notified with fromNetwork true.
                        for (WeakReference<Listener> lL : lListener) {
                            Listener mListener = lL.get();
                            if (mListener != null) mListener.onFile(getUrl(), fetchedFile, "", true);
                        }
                    }
                };

                HttpQueue.enqueue(fd);
            } else {
                // add listener:
                if (listener != null) {
                    synchronized (lListenerCacheFiles) {
                        List<WeakReference<Listener>> lListener = lListenerCacheFiles.get(fileName);
                        if (lListener != null) lListener.add(new WeakReference<>(listener));
                    }
                }
            }
        }

        // This runs whether or not a download started: a listener may get a result now with
        // fromNetwork false, possibly null, and again when the download completes.
        if (file.exists()) {
            if (listener != null) listener.onFile(strUrl, file, "", false);
            return file;
        }

        if (listener != null) listener.onFile(strUrl, null, "", false);
        return null;
    }

}
