/*
 * Copies a download from an input stream to an output stream in 10 KB chunks and reports running
 * progress. It then finishes a database file: optionally it checks an MD5 from a response header
 * against a file on disk, and optionally it gunzips a compressed copy into the database file.
 * setGzipFile and setHeaderMd5 must be called before copyStream. copyStream works in a fixed
 * order: copy, check, unpack, then final progress.
 */
package com.selbero.azimov.services;

import android.util.Base64;

import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.MathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StreamFromStream {

    private InputStream input;
    private OutputStream output;
    private final ArrayList<OnProgressListener> progressListeners = new ArrayList<>();
    /**
     * Starts from the constructor value, so progress counts those bytes as already done.
     */
    private long bytesCopied;
    private String headerMd5;
    private Integer totalSize;
    private File gzipFile, dbFile;

    public StreamFromStream(OutputStream output, InputStream input, OnProgressListener listener, long bytesCopied, Integer totalSize, File dbFile) throws IOException {
        this.output = output;
        this.input = input;
        this.bytesCopied = bytesCopied;
        this.totalSize = totalSize;
        this.progressListeners.add(listener);
        this.dbFile = dbFile;
    }

    public void setGzipFile(File gzipFile) {
        this.gzipFile = gzipFile;
    }

    public void setHeaderMd5(String headerMd5) {
        if (headerMd5 != null) {
            // The header value is Base64. It is turned into hex here so it can be compared with
            // MathUtil.md5Hex output; null leaves any earlier value.
            this.headerMd5 = MathUtil.toHex(Base64.decode(headerMd5, Base64.DEFAULT));
        }
    }

    public void copyStream() throws IOException {

        byte[] buffer = new byte[10240];
        int readBytes;

        // read returns -1 at end of stream, which ends the loop.
        while ((readBytes = input.read(buffer)) > 0) {
            // Progress is counted and reported only when a total size is known.
            if (totalSize != null) {
                bytesCopied += readBytes;
                synchronized (progressListeners) {
                    for (OnProgressListener progressListener : progressListeners) {
                        if (progressListener != null) {
                            progressListener.onProgress(bytesCopied, totalSize);
                        }
                    }
                }
            }
            output.write(buffer, 0, readBytes);
        }

        if (headerMd5 != null) {
            String md5;
            // The hash is read from the file on disk (the gzip file when set, else dbFile), so the
            // check covers the downloaded bytes only if output wrote that file.
            if (gzipFile != null) {
                md5 = MathUtil.md5Hex(new FileInputStream(gzipFile));
            } else {
                md5 = MathUtil.md5Hex(new FileInputStream(dbFile));
            }
            if (!md5.equals(headerMd5)) {
                throw new IOException("MD5 mismatch. HeaderMD5=" + headerMd5 + " / DownloadedFileMD5=" + md5);
            }
        }

        if (gzipFile != null) {
            // Unpacks next to dbFile and then renames onto it. If the rename fails, the unzip file
            // is removed and the gzip file is kept.
            File gzipUnzipTarget = new File(dbFile.getPath() + ".unzip");
            FileUtil.gunzipStream(new FileInputStream(gzipFile), gzipUnzipTarget);
            if (!gzipUnzipTarget.exists()) {
                throw new IOException("Cannot decompress GZip DB to db.temp.unzip");
            } else {
                if (!dbFile.exists()) {
                    dbFile.createNewFile();
                }
                if (!gzipUnzipTarget.renameTo(dbFile)) {
                    gzipUnzipTarget.delete();
                    throw new IOException("Cannot move DB from db.temp.unzip to db.temp");
                }
                // The gzip file is deleted only after the move succeeds.
                gzipFile.delete();
            }
        }

        if (totalSize != null) {
            synchronized (progressListeners) {
                for (OnProgressListener progressListener : progressListeners) {
                    if (progressListener != null) {
                        progressListener.onProgress(totalSize, totalSize);
                    }
                }
                // Listeners get a final total/total call and are then dropped, so a later copy
                // reports to none.
                progressListeners.clear();
            }
        }
    }

}
