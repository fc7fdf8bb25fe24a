package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selbero.azimov.util.Log;

import java.io.IOException;

/**
 * Azimov video views allow local or remote videos to be loaded
 *
 */
public class AzimovVideoView extends RelativeLayout implements
        TextureView.SurfaceTextureListener {

    /**
     * The texture view
     */
    private TextureView textureView;

    /**
     * The media player
     */
    private MediaPlayer mediaPlayer;

    /**
     * The video source
     */
    private String videoSource;

    /**
     * The constructor
     *
     * @param context the context
     */
    public AzimovVideoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Allows the view to be initialised
     *
     * @param context the context
     */
    private void initView(Context context) {
        // create a texture view
        textureView = new TextureView(context);
        // The view starts at 1x1 and is resized in the prepared listener once the video size is
        // known.
        final LayoutParams params = new LayoutParams(1, 1);
        textureView.setLayoutParams(params);
        textureView.setSurfaceTextureListener(this);
        this.addView(textureView);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        final Surface s = new Surface(surface);
        try {
            // load the media player
            mediaPlayer = new MediaPlayer();

            // load the source
            if (videoSource.startsWith("http")) {
                mediaPlayer.setDataSource(videoSource);
            } else {
                // read from asset
                final AssetFileDescriptor afd = getContext().getAssets().openFd(videoSource);
                // openFd works only for assets stored uncompressed. Otherwise it throws an
                // IOException, which is caught below.
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            }

            // prepare async
            mediaPlayer.setSurface(s);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mediaPlayer -> {

                // get the real video dimensions
                final int videoWidth = mediaPlayer.getVideoWidth();
                final int videoHeight = mediaPlayer.getVideoHeight();

                // scale according to the view width
                final int screenWidth = getMeasuredWidth();
                // The height follows the aspect ratio: a 1920x1080 video in a 720 px wide view
                // gives scale 0.5625 and height 405.
                final float scale = (float) videoHeight / (float) videoWidth;

                // resize the view
                final ViewGroup.LayoutParams params = textureView.getLayoutParams();
                params.width = screenWidth;
                params.height = (int) (screenWidth * scale);
                textureView.setLayoutParams(params);

                // play
                mediaPlayer.start();
            });
        } catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException ex) {
            // Errors are only logged. The view then stays at 1x1 and nothing plays.
            Log.info("com.selbero.azimov.view.AzimovVideoView", "Error while playing video", ex);
        } finally {
            // the media player keeps its own reference to the surface
            s.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // clean up the media player
        if (mediaPlayer != null) {
            // Returning true below tells TextureView the SurfaceTexture may be released.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                // the player was never prepared; release below still frees it
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // continue
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


    /**
     * Sets the video source
     *
     * @param src the video source
     */
    public void setVideo(String src) {
        videoSource = src;
    }
}
