// Stand-in for ExoPlayer 1.x (media player, not served): a playback error.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
