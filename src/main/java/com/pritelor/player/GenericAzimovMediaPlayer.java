/*
 * Adapts an ExoPlayer to the AzimovMediaPlayer interface and takes its renderers from a
 * RendererManager. prepare() only asks the manager to build renderers. The manager then calls back
 * onStateChanged, which reports STATE_PREPARING while it is in state 1, and onRenderersReady,
 * which hands the renderers to the ExoPlayer. ExoPlayer state and error callbacks go to a single
 * EventListener until release() clears it.
 */
package com.pritelor.player;

import android.view.Surface;

import com.pritelor.config.CONFIG;
import com.pritelor.player.renderer.RendererManager;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Generic Azimov Media Player
 */
public class GenericAzimovMediaPlayer implements AzimovMediaPlayer, ExoPlayer.Listener, RendererManager.EventListener {

    /**
     * ExoPlayer that uses a RendererManager to fetch the renderers
     */
    protected ExoPlayer player;

    /**
     * Renderer Manager that manages the lifecycle of the renderers used by the player
     */
    protected RendererManager rendererManager;

    /**
     * Surface (may be null in case of audio)
     */
    protected Surface surface;

    /**
     * Event Listener
     */
    protected EventListener eventListener;

    /**
     * Constructor
     *
     * @param rendererManager manager providing the renderers
     */
    public GenericAzimovMediaPlayer(RendererManager rendererManager) {
        this.rendererManager = rendererManager;
        // Registering here, before anything else runs, lets onStateChanged and onRenderersReady
        // reach this player once prepare() is called.
        this.rendererManager.setEventListener(this);

        // Build the player
        final int minHeapSizeBeforePlay = CONFIG.androidMediaPlayerMinBufferMs();
        // Both values come from CONFIG in milliseconds and are passed as the minimum buffer before
        // playback starts and after a rebuffer. The renderer count given here must match the
        // length of the array that later reaches player.prepare.
        final int minHeapSizeBeforeRePlay = CONFIG.androidMediaPlayerMinRebufferMs();

        player = ExoPlayer.Factory.newInstance(
                this.rendererManager.getRendererCount(),
                minHeapSizeBeforePlay,
                minHeapSizeBeforeRePlay
        );

        player.addListener(this);
    }

    /**
     * Enable or disable the renderers
     *
     * @param value whether to enable
     */
    private void setRendererEnabled(boolean value) {
        // Sends message type 1 with the current surface to the renderer at index 0, and does
        // nothing when the manager has no renderer yet. With true the message is queued without
        // waiting; with false the call blocks until the playback thread has handled it.
        final TrackRenderer rendererAtZero = rendererManager.getRenderer(0);
        if (rendererAtZero != null) {
            if (value) {
                player.sendMessage(rendererAtZero, 1, surface);
            } else {
                player.blockingSendMessage(rendererAtZero, 1, surface);
            }
        }
    }

    @Override
    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getState() {
        // Renderers are still being built
        if (rendererManager.getState() == 1) {
            // While the manager is in state 1, the ExoPlayer has not yet been given renderers, so
            // PREPARING is returned in place of its own state.
            return ExoPlayer.STATE_PREPARING;
        }

        return player.getPlaybackState();
    }

    @Override
    public boolean isPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public void prepare() {
        // Playback setup continues only when the manager calls onRenderersReady; with
        // DummyRendererManager that happens synchronously inside this call.
        rendererManager.prepare();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public void release() {
        // The ExoPlayer is released before the renderer manager. Clearing the listener drops any
        // callback that arrives afterwards.
        player.release();
        rendererManager.release();
        eventListener = null;
    }

    @Override
    public void setVolume(float volume) {
        // The manager decides which renderer index 1 yields; when it yields none, the volume call
        // is ignored.
        final TrackRenderer audioRenderer = rendererManager.getRenderer(1);
        if (audioRenderer != null) {
            // Clamps to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0, then blocks
            // until the renderer has received the value.
            float normalizedVolume = Math.min(Math.max(volume, 0.0f), 1.0f);
            player.blockingSendMessage(audioRenderer, 1, normalizedVolume);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        // left blank on purpose
    }

    @Override
    public void onPlayerStateChanged(boolean playwhenReady, int playerState) {
        // ExoPlayer's own PREPARING state is not forwarded; listeners see PREPARING only through
        // onStateChanged, when the manager enters state 1.
        if (eventListener != null && playerState != ExoPlayer.STATE_PREPARING) {
            eventListener.onPlayerStateChanged(playwhenReady, playerState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (eventListener != null) {
            eventListener.onError(error);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (eventListener != null) {
            // Renderers started building
            if (state == 1) {
                // The manager reports no playWhenReady flag, so the player's current one is sent
                // along with the state.
                eventListener.onPlayerStateChanged(player.getPlayWhenReady(), ExoPlayer.STATE_PREPARING);
            }
        }
    }

    @Override
    public void onRenderersReady(TrackRenderer[] renderers) {
        // The surface message is sent and waited for before the renderers are handed to
        // player.prepare.
        setRendererEnabled(false);
        player.prepare(renderers);
    }
}
