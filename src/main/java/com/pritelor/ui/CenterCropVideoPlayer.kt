package com.pritelor.ui

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Displays and loops a video from a given [videoSrc] URI, resized to be centered
 * and within the bounds of this view.
 *
 * If the media player fails for any reason, this view displays the [videoPlaceholderBackground].
 *
 * Call this player's startVideo and stopVideo methods from the parent views onResume
 * and onPause methods.
 *
 */
class CenterCropVideoPlayer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attributeSet, defStyle), LifecycleObserver {

    var videoSrc: Uri? = null
        set(value) {
            // Only a different URI triggers preparation; assigning the same value again does
            // nothing.
            if (value != field) {
                field = value
                prepareAndRenderVideo()
            }
        }

    var videoPlaceholderBackground: Drawable? = null
    private var mediaPlayer: MediaPlayer? = null
    private var surfaceCallback: SurfaceHolder.Callback? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun startVideo() {
        prepareAndRenderVideo()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun stopVideo() {
        mediaPlayer?.apply {
            stop()
            release()
            // Clearing the field makes repeated calls no-ops and forces startVideo to build a
            // fresh player.
            mediaPlayer = null
        }
    }

    private fun prepareAndRenderVideo() {
        holder?.apply {
            setFormat(PixelFormat.TRANSPARENT)
            // The callback of an earlier call is removed first, so each surface creation builds
            // one player.
            surfaceCallback?.let { removeCallback(it) }
            // With a null source no callback is registered, so the view keeps its current
            // background.
            videoSrc?.also { src ->
                surfaceCallback = object: SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        try {
                            MediaPlayer().also {
                                it.setDataSource(context, src)
                                // The placeholder covers the surface until onPrepared clears it,
                                // so nothing blank shows while the video buffers.
                                this@CenterCropVideoPlayer.background = videoPlaceholderBackground
                                it.setDisplay(holder)
                                it.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                                it.setOnErrorListener(object: MediaPlayer.OnErrorListener{
                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not go on to call a completion listener.
                                    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                                        this@CenterCropVideoPlayer.background = videoPlaceholderBackground
                                        mediaPlayer = null
                                        return true
                                    }
                                })
                                it.setOnPreparedListener(object: MediaPlayer.OnPreparedListener{
                                    override fun onPrepared(mp: MediaPlayer?) {
                                        // Clearing the background uncovers the surface so the
                                        // decoded frames become visible.
                                        this@CenterCropVideoPlayer.background = null
                                        mp?.start()
                                    }
                                })
                                it.isLooping = true
                                // prepareAsync returns at once; playback starts only from
                                // onPrepared.
                                it.prepareAsync()
                                mediaPlayer = it
                            }
                        } catch (e: Exception) {
                            // A source that cannot be read or opened shows the placeholder.
                            // Leaving mediaPlayer null means a later stopVideo has nothing to
                            // stop.
                            this@CenterCropVideoPlayer.background = videoPlaceholderBackground
                            mediaPlayer = null
                        }
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        // The display target is gone, so the player is stopped and released with
                        // it.
                        stopVideo()
                    }

                }.also { addCallback(it) }
            }

        }
    }



}
