package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.OnProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

/**
 * Utility class for file things.
 */

public final class FileUtil {

    /**
     * Overwrites dest; both files are closed when the copy ends or fails.
     */
    public static void copyFile(File src, File dest) throws IOException {
        try (BufferedSource in = Okio.buffer(Okio.source(src));
            BufferedSink out = Okio.buffer(Okio.sink(dest))) {

            out.writeAll(in);
        }
    }

    /**
     * Read the input stream and write it to the output.
     */
    public static void writeStreamToFile(InputStream in, File outFile) throws IOException {
        // Closing the Okio source also closes in, so the caller's stream is closed afterwards.
        try (BufferedSource source = Okio.buffer(Okio.source(in));
            BufferedSink sink = Okio.buffer(Okio.sink(outFile))) {
            sink.writeAll(source);
        }
    }

    public static void unzipStream(InputStream fis, File destDirectory, long totalFiles, OnProgressListener progressListener)
            throws java.io.IOException {
        ZipInputStream zis = null;
        zis = new ZipInputStream(new BufferedInputStream(fis));
        try {
        ZipEntry ze;

        // create output directory is not exists
        destDirectory.mkdirs();
        boolean firstDirectory = true;
        long currentCount = 0;

        // Progress counts every entry, directories included, and is reported only when totalFiles
        // is positive.
        while ((ze = zis.getNextEntry()) != null) {
            if (progressListener != null && totalFiles > 0) {
                progressListener.onProgress(++currentCount, totalFiles);
            }
            // zapis do souboru
            String filename = ze.getName();

            // Need to create directories if not exists, or
            // it will generate an Exception...
            File currFile = new File(destDirectory, filename);

            // CWE-22 and CWE-34: Directory Traversal.
            String destPath = destDirectory.getCanonicalPath();
            String currPath = currFile.getCanonicalPath();
            // Canonical paths resolve ".." and symlinks, so an entry landing outside destDirectory
            // aborts the whole unzip; entries already written stay.
            if (!currPath.equals(destPath) && !currPath.startsWith(destPath + File.separator)) {
                throw new SecurityException("Unsafe zip file detected");
            }

            if (ze.isDirectory()) {
                currFile.mkdirs();

                if (firstDirectory) {
                    firstDirectory = false;
                }
            } else {
                currFile.getParentFile().mkdirs();
                BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(currFile));
                try {
                    byte[] buffer = new byte[2048];
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((len = zis.read(buffer, 0, buffer.length)) >= 0) {
                        stream.write(buffer, 0, len);
                    }
                } finally {
                    // we must always close the output stream.
                    stream.flush();
                    stream.close();
                }
            }
        }
        } finally {
            zis.close();
        }
    }

    /**
     * Quick helper method to create the destination directory if its not available.
     *
     * @return true if the outdir exists
     */
    public static boolean ensureDirectory(File outdir) {
        // Also true when outdir already exists as a regular file.
        if (null == outdir) {
            return false;
        }

        if (outdir.exists()) {
            return true;
        }

        return outdir.mkdirs();
    }

    /**
     * Extract a GZIP stream from an InputStream and return the outFile.
     */
    public static File gunzipStream(InputStream in, File outFile) throws IOException {
        try (BufferedSource source = Okio.buffer(new GzipSource(Okio.source(in)));
            BufferedSink sink = Okio.buffer(Okio.sink(outFile))) {

            sink.writeAll(source);
        }

        return outFile;
    }

    /**
     * Delete a file or folder
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // Children go first because a directory must be empty before it can be deleted.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();

            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }

        // rename before deleting
        File f = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
        fileOrDirectory.renameTo(f);
        f.delete();
    }
}
