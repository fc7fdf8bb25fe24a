package com.selbero.azimov.interfaces;

/**
 * A listener for the thumbnail action
 */

public interface GalleryHeaderThumbsListener {
    /**
     * On thumb selected
     *
     * @param url      the thumb url
     * @param position its position (0 - based )
     */
    void onThumbSelected(String url, int position);
}
