package com.pritelor.player.renderer;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Dummy Renderer Manager, does nothing
 */
public class DummyRendererManager implements RendererManager {

    /**
     * Event Listener to notify on changes to the state
     */
    private EventListener eventListener;

    /**
     * Holds Renderers
     */
    private TrackRenderer[] renderers;

    /**
     * Internal state
     */
    private int state = 0;

    /**
     * Set the state and notify the event listener
     *
     * @param state new state
     */
    private void setState(int state) {
        // The new state is stored before the listener is notified, so getState() already returns
        // it inside the callback.
        this.state = state;

        // Are we interested in this event?
        if (eventListener != null) {
            eventListener.onStateChanged(this.state);
        }
    }

    @Override
    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void prepare() {
        // setEventListener must be called before prepare(), as the ready callback below is made
        // without a null check.
        setState(1);
        // Create the required DummyTrackRenderers
        renderers = new TrackRenderer[getRendererCount()];
        renderers[0] = new DummyTrackRenderer();

        // Called while the state is still 1, so the player is prepared while getState() still
        // reports building.
        eventListener.onRenderersReady(renderers);
        setState(2);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public TrackRenderer getRenderer(int rendererIndex) {
        // Any index gives the single renderer; before prepare() it gives null.
        return renderers == null ? null : renderers[0];
    }

    @Override
    public void release() {
        eventListener = null;
    }

    @Override
    public int getRendererCount() {
        return 1;
    }
}
