package com.pritelor.player.renderer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.pritelor.config.CONFIG;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Uri Renderer Manager
 */
public class ExtractorAudioRendererManager implements RendererManager {

    /**
     * Holds Renderers
     */
    protected TrackRenderer[] renderers;

    /**
     * Context
     */
    protected Context context;

    /**
     * User agent
     */
    protected String userAgent;

    /**
     * Event Listener to notify on changes to the state
     */
    protected EventListener eventListener;

    /**
     * Internal state
     */
    protected int state = 0;

    /**
     * Uri
     */
    protected Uri uri;

    /**
     * Constructor
     *
     * @param context   context
     * @param userAgent user agent for the data source
     * @param uri       uri to play
     */
    public ExtractorAudioRendererManager(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    /**
     * Set the state and notify the event listener
     *
     * @param state new state
     */
    private void setState(int state) {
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
        // Update state
        setState(1);

        // Segment size in bytes from KB, for example 64 KB gives 65536 bytes.
        final int bufferSegmentSize = (CONFIG.androidMediaPlayerAudioBufferSegmentSizeKB() * 1024);
        final int segmentCount = CONFIG.androidMediaPlayerAudioBufferSegmentCount();
        // Total buffer in bytes, for example 65536 × 256 segments = 16777216; the product must
        // stay below 2^31 as it is an int.
        final int bufferSegmentSizeInBytes = bufferSegmentSize * segmentCount;

        // The allocator hands out blocks of one segment each.
        final DefaultAllocator allocator = new DefaultAllocator(bufferSegmentSize);

        // The data source sends the user agent given to the constructor.
        final DefaultUriDataSource dataSource = new DefaultUriDataSource(context, userAgent);

        // Create sample source
        final ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, bufferSegmentSizeInBytes);

        // Create the audio stream with the output stuff
        final MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                sampleSource,
                MediaCodecSelector.DEFAULT,
                null,
                true,
                null,
                null,
                AudioCapabilities.getCapabilities(context),
                AudioManager.STREAM_MUSIC);

        // Create the required TrackRenderers

        renderers = new TrackRenderer[getRendererCount()];

        // The only slot, since getRendererCount() is 1.
        renderers[0] = audioRenderer;

        // Update state
        setState(2);

        // Notify the listener in case it's needed
        if (eventListener != null) {
            // Sent after the state is 2, unlike the dummy manager, which calls it while the state
            // is still 1.
            eventListener.onRenderersReady(renderers);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Index 1 is the only one that resolves, and it maps to slot 0; every other index gives null.
     */
    @Override
    public TrackRenderer getRenderer(int rendererIndex) {
        // Only index 1 maps to the audio renderer
        return renderers == null
                || renderers.length <= 0
                || rendererIndex != 1 ? null : renderers[0];
    }

    @Override
    public void release() {
        // Subclasses free their own resources here, before the fields are cleared.
        releaseResources();
        eventListener = null;
        renderers = null;
        context = null;
        uri = null;
        userAgent = null;
    }

    /**
     * This method is left blank on purpose for extending
     */
    public void releaseResources() {
        // no-op
    }

    @Override
    public int getRendererCount() {
        return 1;
    }

}
