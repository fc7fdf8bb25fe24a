package com.pritelor.core.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;

/**
 * Bitmap settings.
 *
 */
public class BitmapSettings {
    /** The application context */
    private final Context context;

    /** The key/value database table */
    private final KeyValueDbTable dbTable;

    /**
     * Constructor
     *
     * @param context the application context
     * @param dbTable the database table
     */
    public BitmapSettings(Context context, KeyValueDbTable dbTable) {
        this.context = context;
        this.dbTable = dbTable;
    }

    /**
     * Attempt to load a custom resource.
     *
     * @param resourceName the name of the resource
     * @param maxWidth     the maximum width to load up to
     * @param maxHeight    the maximum height to load up to
     * @return the bitmap or null if it was not found
     */
    public synchronized Bitmap loadScaledBitmap(String resourceName, int maxWidth, int maxHeight) {
        // Stays null unless a source decodes it; null is returned when neither the database blob
        // nor the drawable gives a bitmap.
        Bitmap bitmap = null;

        // Try the database first
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            // Any exception here is swallowed. A blob that BitmapFactory cannot decode yields
            // null, so both cases fall through to the drawable.
            try {
                byte[] blobBytes = dbTable.getBlobValue(resourceName);
                bitmap = BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length);
            } catch (Exception e) {
                // ignored, falls back to the drawable resource
            }
        }

        // Fall back to the drawable resource
        if (bitmap == null) {
            // Load its id
            int id = Reflect.getIdentifier("drawable", resourceName);
            // A zero id is treated as no such drawable.
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
        }

        // Scale it down
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Images already within both bounds are returned as loaded; smaller images are never
            // enlarged.
            boolean doScaling = (bitmapWidth > maxWidth || bitmapHeight > maxHeight);
            if (doScaling) {
                if (bitmapWidth > maxWidth) {
                    // Width is checked first. Multiplying before dividing keeps the aspect ratio
                    // with truncation only at the end, e.g. 2000x1000 with maxWidth 500 gives
                    // 500x250.
                    bitmapHeight = bitmapHeight * maxWidth / bitmapWidth;
                    bitmapWidth = maxWidth;
                }
                if (bitmapHeight > maxHeight) {
                    bitmapWidth = bitmapWidth * maxHeight / bitmapHeight;
                    bitmapHeight = maxHeight;
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
            }
        }

        return bitmap;
    }
}
