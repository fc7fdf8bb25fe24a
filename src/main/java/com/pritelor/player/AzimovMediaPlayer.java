package com.pritelor.player;

/**
 * Media Player Interface for Azimov Media Player
 */
public interface AzimovMediaPlayer {

    /**
     * Gets the playback state constant.
     * <p>
     * Will return one of {@link com.google.android.exoplayer.ExoPlayer#STATE_IDLE}, {@link
     * com.google.android.exoplayer.ExoPlayer#STATE_PREPARING}, {@link
     * com.google.android.exoplayer.ExoPlayer#STATE_BUFFERING}, {@link com.google.android.exoplayer.ExoPlayer#STATE_READY}
     * or {@link com.google.android.exoplayer.ExoPlayer#STATE_ENDED}
     */
    int getState();

    /**
     * Sets whether playback should proceed when ready
     *
     * @param playWhenReady whether to play when ready
     */
    void setPlayWhenReady(boolean playWhenReady);

    /**
     * @return whether playback proceeds when ready
     */
    boolean isPlayWhenReady();

    /**
     * Gets the buffered percentage.
     *
     * @return buffered percentage;
     */
    int getBufferPercentage();

    /**
     * Get the current positon of the player
     *
     * @return position in milliseconds
     */
    long getCurrentPosition();

    /**
     * Gets duration of the player (assuming track content)
     *
     * @return duration in milliseconds
     */
    long getDuration();

    /**
     * Seek to a new position
     *
     * @param newBufferPosition position in milliseconds
     */
    void seekTo(long newBufferPosition);

    /**
     * Prepare the player
     */
    void prepare();

    /**
     * Releases the resources, this player instance cannot be reused again afterwards.
     */
    void release();

    /**
     * Set a new volume, it'll be clamped to the max if above and to the min if below
     *
     * @param volume that will be set
     */
    void setVolume(float volume);

    /**
     * Set the event listener
     *
     * @param eventListener listener to notify
     */
    void setEventListener(EventListener eventListener);

    /**
     * Player event listener
     */
    interface EventListener {

        /**
         * Called when the value returned from either {@link AzimovMediaPlayer#getState()} or {@link
         * AzimovMediaPlayer#isPlayWhenReady()} changes.
         *
         * @param playWhenReady Whether playback will proceed when ready.
         * @param playbackState One of the {@code STATE} constants defined in the {@link
         *                      com.google.android.exoplayer.ExoPlayer} interface.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /**
         * Invoked when an error occurs.
         *
         * @param exception The error.
         */
        void onError(Exception exception);

    }

}
