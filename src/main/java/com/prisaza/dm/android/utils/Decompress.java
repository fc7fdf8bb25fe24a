package com.prisaza.dm.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    public static final String FILE_ASSETS_PREFIX = "assets://";
    public static final String TAG = "sdk::decompress";

    public final String zipFile;
    public String location;
    public final Context context;

    public Decompress(Context context, String zipFile, String location) {
        this.context = context;
        this.zipFile = zipFile;
        this.location = location;

        // The trailing separator is needed because entry paths are formed by plain concatenation,
        // location + name.
        if (!this.location.endsWith(File.separator)) {
            this.location += File.separator;
        }

        checkDir("");
    }

    /**
     * Both paths are made canonical so that ".." segments and symlinks are resolved before the
     * comparison. With location /data/out/ and name ../x, the path becomes /data/x, which lacks
     * the /data/out/ prefix, so an IOException is thrown. The second test accepts a name such as
     * "." that resolves to the base directory itself.
     */
    private File resolveEntry(String name) throws IOException {
        String basePath = new File(this.location).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File f = new File(this.location + name);
        String path = f.getCanonicalPath();
        if (!path.startsWith(basePath) && !(path + File.separator).equals(basePath)) {
            throw new IOException("Entry outside target directory: " + name);
        }
        return f;
    }

    private void checkDir(String dir) {
        File f = new File(this.location + dir);
        // mkdirs creates any missing parent directories as well.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * A missing target or an index error is logged and rethrown, which stops the extraction.
     * Other throwables close the file and propagate.
     */
    private void storageFile(InputStream zin, File file) throws IOException {
        FileOutputStream out = null;
        try {
            byte[] buffer = new byte[4096];
            int len;
            try {
                // Parent directories are created here because an archive may list a file before,
                // or without, its directory entry.
                File parentDir = new File(file.getParent());

                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                out = new FileOutputStream(file);
                // ZipInputStream returns -1 at the end of the current entry, so the loop copies
                // exactly that entry's bytes in chunks of up to 4096.
                while ((len = zin.read(buffer, 0, 4096)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Decompress FileNotFoundException");
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "Decompress" + e2.getMessage());
                    }
                }
                throw e;
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Decompress IndexOutOfBoundsException");
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "Decompress" + e2.getMessage());
                    }
                }
                throw e;
            } catch (Throwable th) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "Decompress" + e2.getMessage());
                    }
                }
                throw th;
            }
        } finally {
            // This finally block may close a stream that a catch block already closed; closing a
            // FileOutputStream a second time has no effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    Log.e(TAG, "Decompress" + e2.getMessage());
                }
            }
        }
    }

    public boolean unzip() {
        Log.v(TAG, "Start unzip " + zipFile + " into " + location);
        long start = System.currentTimeMillis();

        ZipInputStream zin = null;
        boolean result = false;
        try {
            InputStream inputStream;

            if (zipFile.startsWith(FILE_ASSETS_PREFIX) && context != null) {
                String pathToAsset = zipFile.substring(FILE_ASSETS_PREFIX.length());
                inputStream = context.getAssets().open(pathToAsset);
            } else {
                inputStream = new FileInputStream(zipFile);
            }

            zin = new ZipInputStream(new BufferedInputStream(inputStream));
            while (true) {
                ZipEntry ze = zin.getNextEntry();
                if (ze == null) {
                    break;
                } else if (ze.isDirectory()) {
                    // Directory entries are checked too, so a directory name that escapes location
                    // aborts the extraction before anything is created.
                    resolveEntry(ze.getName());
                    checkDir(ze.getName());
                } else {
                    long startTime = System.currentTimeMillis();
                    File f = resolveEntry(ze.getName());
                    storageFile(zin, f);
                    Log.v(TAG, ze.getName() + " " + f.length() + "bytes" +
                            String.format(Locale.ENGLISH, " %.3fms ", (System.currentTimeMillis() - startTime) / 1000.0) );
                    // closeEntry is called after each file so that getNextEntry starts at the
                    // following entry.
                    zin.closeEntry();
                }
            }
            zin.close();
            // The result becomes true only after every entry has been extracted.
            result = true;
        } catch (Exception e) {
            // Any Exception, including a rejected entry name or a missing archive, leaves the
            // result false. Files already written stay on disk.
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e2) {

                }
            }
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e2) {

                }
            }
        }

        long finish = System.currentTimeMillis();
        // The total time is logged on success and on failure alike.
        Log.v(TAG, "Time unzip " + this.zipFile + String.format(Locale.ENGLISH, " in %.3f sec ", (finish - start) / 1000.0));

        return result;
    }
}
