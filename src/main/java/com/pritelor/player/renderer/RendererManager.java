package com.pritelor.player.renderer;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Renderer Manager
 * <p/>
 * Manager that will create the required Track Renderers and return them
 */
public interface RendererManager {

    /**
     * Sets the event listener
     *
     * @param eventListener to be used
     */
    void setEventListener(EventListener eventListener);

    /**
     * Prepares the renderer, the listener is notified of readiness through
     * {@link EventListener#onRenderersReady(TrackRenderer[])}
     */
    void prepare();

    /**
     * Gets current state
     *
     * @return state of prepare: 0 before preparing, 1 while building, 2 once the renderers are ready
     */
    int getState();

    /**
     * Gets the renderer at the given position
     *
     * @param rendererIndex index of the renderer
     * @return renderer at position or null if undefined
     */
    TrackRenderer getRenderer(int rendererIndex);

    /**
     * Get the expected renderer count
     *
     * @return count of renderers
     */
    int getRendererCount();

    /**
     * Release all allocated resources
     */
    void release();

    /**
     * Event Listener
     */
    interface EventListener {

        /**
         * Method invoked when the state changes
         *
         * @param state changed
         */
        void onStateChanged(int state);

        /**
         * Method invoked when the renderers are ready
         *
         * @param renderers the created renderers
         */
        void onRenderersReady(TrackRenderer[] renderers);

    }

}
