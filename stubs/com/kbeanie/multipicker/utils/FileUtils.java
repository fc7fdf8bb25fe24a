// Stand-in for kbeanie's multipicker FileUtils: where picked and recorded files are kept.
package com.kbeanie.multipicker.utils;

import android.content.Context;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** The app's folder for the type (an Environment.DIRECTORY_* name), made if missing; the internal files folder when there is no external storage. */
    public static String getExternalFilesDirectory(String type, Context context) {
        File folder = context.getExternalFilesDir(type);
        if (folder == null) {
            folder = new File(context.getFilesDir(), type);
        }
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
