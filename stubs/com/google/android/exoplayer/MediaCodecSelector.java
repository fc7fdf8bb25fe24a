// Stand-in for ExoPlayer 1.x (media player, not served): chooses the decoder; there are none here.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
