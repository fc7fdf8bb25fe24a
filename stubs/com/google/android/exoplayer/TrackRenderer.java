// Stand-in for ExoPlayer 1.x (media player, not served): a renderer; it keeps the last message of each type.
package com.google.android.exoplayer;

import java.util.HashMap;
import java.util.Map;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    private final Map<Integer, Object> messages = new HashMap<>();

    @Override
    public synchronized void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        messages.put(messageType, message);
    }
}
