package com.pritelor.player.service;

import android.os.IBinder;

/**
 * Contract between the audio playback service and the clients bound to it. In GenericAudioService,
 * states and durations come straight from the player. A binder that has no player reports state 1,
 * duration -1, position 0 and buffer 0. Listener callbacks are forwarded only while a listener is
 * set.
 */
public interface AudioService {

    // Events
    interface AudioEventListener {

        /**
         * Event fired when the internal playback state changes
         */
        void onPlaybackStateChanged(int state, boolean playWhenReady);

        /**
         * Event fired when an error occurs
         *
         * @param e - exception
         */
        void onError(Exception e);
    }

    // Public service handler.
    interface AudioServiceBinder extends IBinder {

        /**
         * Sets the given audio event listener.
         *
         * @param listener - the listener to set.
         */
        void setEventListener(AudioEventListener listener);

        /**
         * Returns the ready value
         *
         * @return - true if the media player is prepared
         */
        boolean isReady();

        /**
         * Returns the title of the media being played
         *
         * @return - the title
         */
        String getTitle();

        /**
         * Returns the subtitle of the media being played
         *
         * @return - the subtitle
         */
        String getSubtitle();

        /**
         * Returns the current playback state
         *
         * @return - the current state
         */
        int getState();

        /**
         * Returns the current play when ready value.
         *
         * @return - true if playing when ready
         */
        boolean isPlaying();

        /**
         * Returns the duration of the media player in milliseconds
         * <p>
         * Return -1 if not available
         *
         * @return - duration in ms
         */
        long getDuration();

        /**
         * Returns the current position of the media player in milliseconds
         *
         * @return - current position in ms
         */
        long getCurrentPosition();

        /**
         * Returns the buffer percentage
         *
         * @return - an integer between 0 and 100
         */
        int getBufferPercentage();

        /**
         * Sets the play when ready value
         *
         * @param playWhenReady - true if play when ready
         */
        void setPlayWhenReady(boolean playWhenReady);

        /**
         * Seeks the media player to the given position
         *
         * @param position - in ms
         */
        void seekTo(long position);

        /**
         * Stops the media playback
         */
        void stopPlayback();
    }
}
