package com.selbero.azimov.interfaces;

import android.content.Context;

/**
 * The header a dynamic thumbnail provider
 */

public interface GalleryHeaderThumbsProvider {

    /**
     * Request the next thumbnail, reported once to the listener
     *
     * @param listener the listener
     */
    void requestNextThumb(GalleryHeaderThumbsListener listener);

    /**
     * Open the photo of a thumbnail
     *
     * @param index   the thumbnail's index, as reported to the listener
     * @param context the app context
     */
    void openPhoto(int index, Context context);
}
