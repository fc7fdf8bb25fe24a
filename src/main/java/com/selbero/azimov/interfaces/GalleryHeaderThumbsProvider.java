package com.selbero.azimov.interfaces;

import android.content.Context;

/**
 * The header a dynamic thumbnail provider
 */

public interface GalleryHeaderThumbsProvider {

    /**
     * Set the listener
     *
     * @param listener the listener
     */
    void setListener(GalleryHeaderThumbsListener listener);

    /**
     * Build the thumbnails
     *
     * @param argumentsRes the caller argument resource
     * @param context      the app context
     */
    void loadThumbs(int argumentsRes, Context context);
}
