// Stand-in for ExoPlayer 1.x (media player, not served): the audio renderer; it decodes nothing.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Ignores all but the source and stream type, and plays nothing, unlike ExoPlayer.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    private final ExtractorSampleSource source;
    private final int streamType;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector,
            Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            Object eventListener, AudioCapabilities audioCapabilities, int streamType) {
        this.source = source;
        this.streamType = streamType;
    }
}
