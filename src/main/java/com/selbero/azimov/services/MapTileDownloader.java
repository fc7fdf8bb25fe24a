/*
 * Downloads map overlay archives through the WorkQueue base, unzips each into the overlays folder
 * and remembers the unzipped path in Prefs under a key built from the URL. downloadOverlay is the
 * entry point: it answers at once from Prefs, fails fast on a bad URL or no network, or else
 * builds a FileDownloader whose finish listener unzips, reports to the caller and clears the URL.
 * The activeDownloads list is shared by startDownload, the finish listener and isDownloading, and
 * a second request for a URL still in it only attaches a listener to the running FileDownloader.
 * Registered MapOverlayDownloadListeners receive overall, per-download and unzip progress.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.http.UriCompat;
import com.selbero.azimov.fragments.Places_F;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.alert.AlertUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class MapTileDownloader extends WorkQueue {

    /**
     * Single shared instance, created on the first getInstance call; the static helpers download
     * and isDownloading go through it.
     */
    private static MapTileDownloader instance;

    /**
     * Receivers of progress callbacks; each notify method and each progress listener walks this
     * list in registration order.
     */
    private ArrayList<MapOverlayDownloadListener> listeners = new ArrayList<MapOverlayDownloadListener>();

    /**
     * URLs queued or running: added in startDownload before the task is handed to the queue and
     * removed in the finish listener, each change made while holding this list's lock.
     */
    private final ArrayList<String> activeDownloads = new ArrayList<String>();

    private MapTileDownloader() {
        super(0, 1);
    }

    public static MapTileDownloader getInstance() {
        if (instance == null) {
            instance = new MapTileDownloader();
        }
        return instance;
    }

    public void notifyProgressChanged() {
        for (MapOverlayDownloadListener listener : listeners) {
            listener.onOverallProgress(getActiveCount(), getQueueSize());
        }
    }

    /**
     * Called at the end of a download's finish listener, while that download's task is still
     * running the callback; it reports one fewer than getActiveCount returns at that moment.
     */
    public void notifyDownloadEnded() {
        for (MapOverlayDownloadListener listener : listeners) {
            listener.onOverallProgress(getActiveCount() - 1, getQueueSize());
        }
    }

    public void addListener(final MapOverlayDownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final MapOverlayDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Download the tiles of an overlay if needed
     *
     * @param context  The context doing the request
     * @param filename The url of the overlay
     * @param listener
     *                 The listener notified of the result
     */
    public static void download(final Context context, final String filename, final OnStringListener listener) {
        MapTileDownloader.getInstance().downloadOverlay(context, filename, listener);
    }

    /**
     * True from startDownload until the finish listener removes the URL, including while the task
     * waits in the queue.
     */
    public static boolean isDownloading(String url) {
        return getInstance().activeDownloads.contains(url);
    }

    /**
     * A URL already downloading gets this caller's listener attached to the running
     * FileDownloader; a malformed URL or an offline device reports failure with a null path; a URL
     * with a stored path reports that path without network use; anything else starts a new
     * download. If the running FileDownloader cannot be found by URL, this caller's listener is
     * never called.
     */
    public synchronized void downloadOverlay(final Context context, final String url, final OnStringListener listener) {

        // If is downloading, set the listener to the current downloader.
        synchronized (activeDownloads) {
            if (activeDownloads.contains(url)) {
                final FileDownloader query = FileDownloader.findByUrl(url);
                if (null != query) {
                    final File unzipWhenFinished = resolveOverlayFile(context, url);
                    if (null != unzipWhenFinished) {
                        // The running download gets a finish listener that reports to this caller,
                        // so it unzips and notifies exactly as a fresh download would.
                        query.setFinishListener(createFinishListener(context, unzipWhenFinished, url, listener, query));
                    }
                }

                return;
            }
        }

        // unzipOverlay writes this key once an archive has been extracted, which is what the
        // already-downloaded check below relies on.
        String prefKey = getDownloadedPrefKey(url);

        URL fileUrl;
        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            if (null != listener) {
                listener.onStringResult(false, null, false);
            }
            notifyProgressChanged();
            return;
        }

        // Already downloaded
        if (Prefs.getDefault().contains(prefKey)) {
            final String path = Prefs.getDefault().getString(prefKey, (String) null);
            if (null != listener) {
                listener.onStringResult(true, path, false);
            }
            notifyProgressChanged();
            return;
        }

        if (!NetworkUtil.isOnline()) {

            if (null != listener) {
                // The toast needs both a caller listener and an Activity context; any other caller
                // gets only the failure result.
                if (context instanceof Activity) {
                    AlertUtil.newToastBuilder().setText(SEMANTICS.mapRegionSelectOverlayUnavailable()).show();
                }

                listener.onStringResult(false, null, false);
            }

            notifyProgressChanged();
            return;
        }

        final OnProgressListener onProgressListener = new OnProgressListener() {
            @Override
            public void onProgress(final long downloaded, final long totalSize) {

                for (MapOverlayDownloadListener listener : listeners) {
                    // Percent is computed in long arithmetic before the cast: 3000 of 12000 bytes
                    // gives 100*3000/12000 = 25.
                    listener.onOverlayProgress(url, (int) (100 * downloaded / totalSize));
                }
            }
        };

        // The archive is saved in the overlays folder under the URL's file name, and the same file
        // is later handed to the unzip step.
        final File unzipWhenFinished = getOverlayFile(context, fileUrl);
        final FileDownloader downloader = new FileDownloader(unzipWhenFinished, url, onProgressListener);
        downloader.setFinishListener(createFinishListener(context, unzipWhenFinished, url, listener, downloader));
        startDownload(downloader);
        notifyProgressChanged();
    }

    /**
     * For example "city.zip" gives "city.zip_tiles_downloaded"; callers pass the full overlay URL.
     */
    public static String getDownloadedPrefKey(final String filename) {
        return filename + "_tiles_downloaded";
    }

    private File resolveOverlayFile(final Context context, final String url) {
        URL fileUrl = null;
        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException ignore) {
        }

        // Returns null for a malformed URL, and the caller then leaves the running download's
        // listener as it was.
        return null != fileUrl ? getOverlayFile(context, fileUrl) : null;
    }

    private File getOverlayFile(final Context context, final URL fileUrl) {
        // URL.getFile keeps the path and any query and File.getName takes what follows the last
        // slash, so /tiles/city.zip gives city.zip. The folder string is joined by plain
        // concatenation, so it must end with a separator.
        final String fileName = new File(fileUrl.getFile()).getName();
        return new File(MapOverlaysUtils.getOverlaysFolder(context) + fileName);
    }

    private OnFinishListener createFinishListener(final Context context, final File unzipWhenFinished, final String filename, final OnStringListener listener,
                                                  final FileDownloader query) {
        return new OnFinishListener() {
            @Override
            public void onFinish(Boolean result) {

                // A null result counts as failure. A failed download still counts as success when
                // the archive file exists and the server answered HTTP 304 Not Modified, meaning
                // the copy on disk is current.
                result = (null == result ? false : result);
                if (!result && null != unzipWhenFinished && null != query) {
                    result = unzipWhenFinished.exists() && 304 == query.getStatusCode();
                }

                String path = null;

                // path stays null unless the archive was unzipped, so the caller tells success by
                // a non-null path, since the first argument passed below is true in both cases.
                if (result) {
                    path = unzipOverlayFile(context, unzipWhenFinished, new OnProgressListener() {

                        @Override
                        public void onProgress(final long progress, final long total) {

                            // Notify listeners on unzip progress
                            for (MapOverlayDownloadListener listener : listeners) {
                                listener.onUnzipProgress(filename, (int) (100 * progress / total));
                            }
                        }
                    }, filename);
                }

                if (null != listener) {
                    listener.onStringResult(true, path, true);
                } else {
                    BusProvider.getBus().post(new Places_F.OnMapRefresh(filename));
                }

                // The URL is cleared only after the result has been delivered, so a request
                // arriving meanwhile attaches to this download instead of starting another.
                synchronized (MapTileDownloader.this.activeDownloads) {
                    MapTileDownloader.this.activeDownloads.remove(filename);
                }

                notifyDownloadEnded();
            }

        };
    }

    /**
     * The archive is opened twice: ZipFile only to read its entry count, which becomes the size
     * passed on, and a FileInputStream that unzipOverlay streams. Any open or read failure is
     * logged with the name redacted and yields null.
     */
    public static String unzipOverlayFile(final Context context, final File unzipFile, final OnProgressListener listener, final String fileName) {

        String path = null;
        try (FileInputStream in = new FileInputStream(unzipFile); ZipFile zip = new ZipFile(unzipFile)) {
            long size = zip.size();
            path = unzipOverlay(context, in, size, listener, fileName);
        } catch (FileNotFoundException e) {
            Log.warn("MapTileDownloader", "unzipOverlay File: " + UriCompat.redact(fileName), e);
        } catch (ZipException e) {
            Log.warn("MapTileDownloader", "unzipOverlay Zip:" + UriCompat.redact(fileName), e);
        } catch (IOException e) {
            Log.warn("MapTileDownloader", "unzipOverlay IO:" + UriCompat.redact(fileName), e);
        }

        return path;
    }

    public static String unzipOverlay(final Context context, final InputStream in, final long size, final OnProgressListener listener, final String filename) {
        File folder = new File(MapOverlaysUtils.getOverlaysFolder(context));
        Uri uri = Uri.parse(filename);
        String last = uri.getLastPathSegment();
        if (last == null) {
            return null;
        }
        // The result folder is named after the last path segment cut at its first dot, so
        // city.v2.zip gives <overlays>/city; it is not created here, as the archive is extracted
        // into the overlays folder itself.
        File file = new File(folder, last.substring(0, last.indexOf('.')));
        try {
            Log.debug("UNZIP", "start...");
            long t = System.currentTimeMillis();
            FileUtil.unzipStream(in, folder, size, listener);
            Log.debug("UNZIP", (System.currentTimeMillis() - t) + "ms");
        } catch (MalformedURLException e) {
            Log.warn("MapTileDownloader", "unzipOverlay Wrong url: " + UriCompat.redact(uri));
            return null;
        } catch (FileNotFoundException e) {
            Log.warn("MapTileDownloader", "unzipOverlay File not found: " + UriCompat.redact(uri));
            return null;
        } catch (IOException e) {
            Log.warn("MapTileDownloader", "unzipOverlay Failed to unzip: " + UriCompat.redact(uri));
            return null;
        } catch (SecurityException e) {
            Log.info("MapTileDownloader", e.getMessage());
            return null;
        }

        String path = file.getAbsolutePath();
        // Saving the path is what makes later downloadOverlay calls for the same URL return at
        // once without downloading.
        Prefs.getDefault().putString(MapTileDownloader.getDownloadedPrefKey(filename), path);
        return path;
    }

    public void startDownload(final FileDownloader downloader) {
        synchronized (activeDownloads) {
            // The URL is recorded before execute, so a repeat request sees it as active even while
            // the task waits in the queue.
            activeDownloads.add(downloader.getUrl());
        }
        execute(downloader);
        notifyProgressChanged();
    }

    /**
     * Overall progress gives active tasks and queue size; the two per-overlay calls give a 0 to
     * 100 percentage keyed by the overlay URL.
     */
    public interface MapOverlayDownloadListener {
        void onOverallProgress(int progress, int total);

        void onOverlayProgress(final String overlay, int progress);

        void onUnzipProgress(final String overlay, final int progress);
    }
}
