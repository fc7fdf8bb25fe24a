// Stand-in for ExoPlayer 1.x (media player, not served): the data source of a URI; it reads nothing.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource {
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
