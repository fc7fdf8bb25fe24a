package com.selbero.azimov.interfaces;

/**
 * The media player
 */
public interface MediaPlayerController extends LifeCycleObserver {
    
    /**
     * @return True if currently playing media
     */
    boolean isPlaying();

    /**
     * Stop playing media and close player
     */
    void release();

}
