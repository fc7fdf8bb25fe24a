package com.pritelor.player;

import android.content.Context;
import android.net.Uri;

/**
 * Each call builds a new player, which the caller must release.
 */
public interface AzimovMediaPlayerFactory {

    /**
     * Create a player for the uri and type
     */
    AzimovMediaPlayer createPlayer(Context context, Uri uri, int type);

}
