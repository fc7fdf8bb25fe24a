// Stand-in for ExoPlayer 1.x (media player, not served): a player without a media engine; it keeps what is set and reports its states, but plays no sound.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player keeps only what is set. newInstance ignores its three arguments, and prepare goes
 * straight to ready without reading any renderer. Messages run at once on the caller's thread,
 * unlike ExoPlayer 1.x, which does this work on its own playback thread.
 */
public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** A part of the player (a renderer) that takes messages. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void release();

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new SilentPlayer();
        }
    }

    /** States go idle, preparing, ready; listeners hear of them on the creating thread's looper. */
    final class SilentPlayer implements ExoPlayer {
        private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long positionMs;

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            setState(STATE_PREPARING);
            setState(STATE_READY);
        }

        private void setState(int newState) {
            state = newState;
            final boolean ready = playWhenReady;
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(ready, newState);
                }
            });
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (this.playWhenReady != playWhenReady) {
                this.playWhenReady = playWhenReady;
                setState(state);
                handler.post(() -> {
                    for (Listener listener : listeners) {
                        listener.onPlayWhenReadyCommitted();
                    }
                });
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public void seekTo(long positionMs) {
            this.positionMs = positionMs;
        }

        @Override
        public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
            // Delivered synchronously here, while in ExoPlayer 1.x this call returns without
            // waiting.
            blockingSendMessage(target, messageType, message);
        }

        @Override
        public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
            try {
                target.handleMessage(messageType, message);
            } catch (ExoPlaybackException e) {
                handler.post(() -> {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(e);
                    }
                });
            }
        }

        @Override
        public long getCurrentPosition() {
            // Moves only on seekTo, and getDuration below is always unknown, where ExoPlayer
            // reports real progress.
            return positionMs;
        }

        @Override
        public long getDuration() {
            return UNKNOWN_TIME;
        }

        @Override
        public int getBufferedPercentage() {
            return 0;
        }

        @Override
        public void release() {
            state = STATE_IDLE;
            listeners.clear();
            handler.removeCallbacksAndMessages(null);
        }
    }
}
