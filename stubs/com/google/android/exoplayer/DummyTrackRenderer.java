// Stand-in for ExoPlayer 1.x (media player, not served): a renderer that renders nothing.
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {
}
