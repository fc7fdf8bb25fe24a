package com.pritelor.player;

import android.content.Context;
import android.net.Uri;

import com.pritelor.player.renderer.DummyRendererManager;
import com.pritelor.player.renderer.ExtractorAudioRendererManager;
import com.pritelor.player.renderer.RendererManager;
import com.google.android.exoplayer.util.Util;
import com.selbero.azimov.R;

/**
 * Generic Azimov Media Player Factory
 */
public class GenericAzimovMediaPlayerFactory implements AzimovMediaPlayerFactory {

    @Override
    public AzimovMediaPlayer createPlayer(Context context, Uri uri, int type) {
        // The desired state is fixed at 3, so here only the type decides between the audio and the
        // dummy manager.
        return createPlayerForType(context, uri, type, 3);
    }

    /**
     * Creates a player; only type 0 with desiredState 3 gets an audio renderer manager,
     * anything else gets a dummy one
     */
    public AzimovMediaPlayer createPlayerForType(Context context, Uri uri, int type, int desiredState) {
        RendererManager rm;

        // Any other type, or another desired state, gets a player whose prepare() builds a single
        // DummyTrackRenderer.
        if (type != 0 || desiredState != 3) {
            rm = new DummyRendererManager();
        } else {
            // The app name from resources goes into the HTTP user agent of the data source.
            final String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
            rm = new ExtractorAudioRendererManager(context, userAgent, uri);
        }

        return new GenericAzimovMediaPlayer(rm);
    }

}
