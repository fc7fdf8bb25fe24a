package com.selbero.azimov.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;

import java.io.File;

/**
 * FileCacher: class for loading files and caching locally
 * 
 */
public class FileCacher {
	private File cacheDir;
	private String url;
	private boolean useCache;
	private String extension;
	private String prefix;
	private FileCache.Listener listener;
	private OnProgressListener progressListener;
    /**
     * Passed to FileDownloader. Set only through setMimeType.
     */
    private String mimeType;
    /**
     * Passed to setAuthorization on the download; downloadPdf uses "".
     */
    private String downloadTag;

    public static ProgressDialog progressDialog;

	/**
	 * 
	 * @param context
	 *            Context
	 * @param url
	 *            URL for the file
	 * @param useCache
	 *            use the cache version
	 * @param extension
	 *            extension for the file
	 * @param prefix
	 *            prefix for the file
	 */
	public FileCacher(Context context, String url, boolean useCache, String extension, String prefix) {
		this(context, url, useCache, extension);
		this.prefix = prefix;
	}

	/**
	 * 
	 * @param context
	 * @param url
	 * @param useCache
	 * @param extension
	 */
	public FileCacher(Context context, String url, boolean useCache, String extension) {
		this(context, url, useCache);
		this.extension = extension;
	}

	/**
	 * 
	 * @param context
	 * @param url
	 * @param useCache
	 */
	public FileCacher(Context context, String url, boolean useCache) {

		this.url = url;
        this.useCache = useCache;

		// Shared by every FileCacher. A failed mkdirs is only logged, and later file writes in
		// this directory may then fail.
		cacheDir = new File(Model.getCacheDirPath(context) + "files" + File.separator);
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
	        Log.info("azimov.FileCacher", "FileCacher: makedirs failed for: " + cacheDir);
		}
	}

    /**
     * Only the finished file counts. A .temp download in progress does not.
     */
    public boolean isCached() {
        File cached = getCachedFile();
        return cached.exists();
    }

	public synchronized void setListener(FileCache.Listener listener) {
		this.listener = listener;
	}

	public synchronized void setProgressListener(OnProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * Gives [prefix.]sha256hex(url).extension, with ".pdf" when no extension is set. Prefix "doc",
	 * no extension: "doc.<64 hex chars>.pdf". The same url and prefix always map to the same file.
	 */
	private String buildFileName() {
		String result = "";
		
		if (!TextUtils.isEmpty(prefix)) {
			result = prefix + "." + MathUtil.sha256Hex(url);
		} else {
			result += MathUtil.sha256Hex(url);
		}
		
		if (!TextUtils.isEmpty(extension)) {
			result += "." + extension;
		} else {
			result += ".pdf";
		}

		return result;
	}

	private File getCachedFile() {
		File cacheFile = new File(cacheDir + File.separator + buildFileName());
		return cacheFile;
	}

	/**
	 * The download is written here and renamed to the cached name only on success, so a partial
	 * file never appears under the cached name.
	 */
	private File getTempFile() {
		File tempFile = new File(cacheDir + File.separator + buildFileName() + ".temp");
		return tempFile;
	}

	/**
	 * Returns the cached file, or starts a download and returns null.
	 */
	public synchronized File getFile() {
	    File cachedFile = getCachedFile();
		if (cachedFile.exists()) {
			if (listener != null) {
				listener.onFile(url, cachedFile, "", false);
			}
			return cachedFile;
		}
		
		final File tempFile = getTempFile();

		if (tempFile.exists()) {
		    if (!tempFile.delete()) {
                Log.info("azimov.FileCacher", "getFile: Could not delete temp: " + tempFile);
            }
		}
		FileDownloader d = new FileDownloader(tempFile, url, progressListener, useCache, mimeType) {

			@Override
			public void onComplete(boolean ok) {
				// Any existing cached file is removed first. A failed delete or rename is only
				// logged, and the listener is still told the cached path.
				if (ok) {
					if (cachedFile.exists()) {
				        if (!cachedFile.delete()) {
                            Log.info("azimov.FileCacher", "getFile: Could not delete old: " + cachedFile);
                        }
				    }
					if (!getOutputFile().renameTo(cachedFile)) {
                        Log.info("azimov.FileCacher", "getFile: Could not rename old: " + cachedFile);
                    }
					// Inform listener
					if (FileCacher.this.listener != null) {
						FileCacher.this.listener.onFile(getUrl(), cachedFile, "", true);
					}
				} else {
					// On failure the listener gets a null file and the downloader's status message.
					if (FileCacher.this.listener != null) {
						FileCacher.this.listener.onFile(getUrl(), null, getStatusMessage(), true);
					}
				}
			}
		};

        d.setAuthorization(downloadTag);

        HttpQueue.enqueue(d);
		return null;
	}

    // Convenience method for pdf.

    public static void downloadPdf(Context context,
                                   final String link,
                                   boolean useCache,
                                   String prefix,
                                   FileCache.Listener listener,
                                   OnProgressListener progressListener) {
        FileCacher.downloadPdfTagged(context, link, useCache, prefix, listener, progressListener, "");
    }

    /**
     * download file
     * @param context context
     * @param link url
     * @param useCache cache
     * @param prefix prefix
     * @param listener file cache listener
     * @param progressListener progress listener
     * @param downloadTag a tag for the download authorization
     */
    public static void downloadPdfTagged(Context context,
                                   final String link,
                                   boolean useCache,
                                   String prefix,
                                   FileCache.Listener listener,
                                   OnProgressListener progressListener,
                                   String downloadTag) {

        FileCacher fc = new FileCacher(context, link, useCache, "pdf", prefix);

        fc.setListener(listener);
        fc.setProgressListener(progressListener);
        fc.setMimeType("application/pdf");

        fc.setDownloadTag(downloadTag);
        fc.getFile();
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    private void setDownloadTag(String downloadTag) {
        this.downloadTag = downloadTag;
    }
}
