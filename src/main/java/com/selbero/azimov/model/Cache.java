/*
 * Stores and reads strings as whole files. A non-legacy key maps to the MD5 hex of the key inside
 * the app's files directory, while a legacy key is used as the file path itself. saveString
 * overwrites the file, creating it first when needed, and getString reads it back.
 */
package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Cache {

    /**
     * Returns "" for a null key, and null when the file is missing or cannot be opened. Otherwise
     * it returns the file's lines joined without line breaks, so "a\nb" reads back as "ab". A read
     * error returns the text gathered so far.
     */
    public static String getString(Context context, String key, boolean legacy) {
        String s = "";
        if (key != null) {
            String path;
            if (legacy) {
                path = key;
            } else {
                path = Model.getFilesDirPath(context) + MathUtil.md5Hex(key);
            }
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            BufferedReader reader;
            try {
                reader = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e) {
                Log.debug("com.selbero.azimov.model.Cache", "getString", e);
                return null;
            }
            try {
                String line = reader.readLine();
                while (line != null) {
                    s = s + line;
                    line = reader.readLine();
                }
            } catch (IOException e) {
                Log.debug("com.selbero.azimov.model.Cache", "getString", e);
                return s;
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.debug("com.selbero.azimov.model.Cache", "getString:close", e);
                }
            }
        }
        return s;
    }

    /**
     * Returns true only after the whole string is written and flushed. Returns false when the file
     * cannot be created or written. An existing file is truncated, because the writer opens it
     * without append.
     */
    public static boolean saveString(Context context, String string, String key, boolean legacy) {
        String path;
        if (legacy) {
            path = key;
        } else {
            path = Model.getFilesDirPath(context) + MathUtil.md5Hex(key);
        }
        File file = new File(path);
        if (!file.exists()) {
            boolean newer;
            try {
                newer = file.createNewFile();
            } catch (IOException e) {
                Log.debug("com.selbero.azimov.model.Cache", "saveString:createNewFile", e);
                return false;
            }
            if (!newer) {
                return false;
            }
        }
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(string);
            writer.flush();
            return true;
        } catch (IOException e) {
            Log.debug("com.selbero.azimov.model.Cache", "saveString:FileWriter", e);
            return false;
        }
    }
}
