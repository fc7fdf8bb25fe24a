// Stand-in for ExoPlayer 1.x (media player, not served): buffer allocator; it allocates nothing.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {
    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
