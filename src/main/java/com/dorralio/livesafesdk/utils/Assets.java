/*
 * Reads a bundled asset in full in one call; try-with-resources closes the stream whether reading
 * succeeds or fails.
 */
package com.dorralio.livesafesdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Assets {

    /**
     * The whole asset as UTF-8 text, or null when it can't be read.
     */
    public static String readFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in chunks of up to 4096 bytes until read returns -1, so the asset's size need
            // not be known.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Errors from opening and from reading both end here, so callers must check the result
            // for null.
            e.printStackTrace();
            return null;
        }
    }
}
