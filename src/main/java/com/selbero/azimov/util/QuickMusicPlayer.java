/*
 * Plays an audio file path through a lazily created MediaPlayer and acts as the control target of
 * an AzimovMediaController anchored to a view. play resets the player, sets the source and
 * prepares asynchronously; the prepared listener then starts playback and shows the controller,
 * and completion hides it. pause and start share the paused and idle flags with a delayed task
 * that hides the controls three seconds after a pause unless playback resumed. release stops and
 * drops the player, so the next play builds a new one.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;

import com.selbero.azimov.R;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovMediaController;

public class QuickMusicPlayer implements MediaController.MediaPlayerControl {

    private AzimovMediaController controller;
    private MediaPlayer player;
    private Handler handler;
    private boolean paused = false;
    private boolean idle = true;

    /**
     * Runs 3000 ms after pause. start clears idle in the meantime, so resuming within that time
     * keeps the controls shown.
     */
    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            if (idle && paused) {
                controller.hideControls();
            }
        }
    };

    public QuickMusicPlayer(Activity activity, View anchorView) {
        controller = new AzimovMediaController(activity);
        controller.setMediaPlayer(this);
        controller.setAnchorView(anchorView);
        handler = new Handler();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // These getters use player directly, so play() must have run and release() must not have
        // run since.
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();

        paused = true;
        idle = true;

        // Each pause posts its own delayed task; tasks posted earlier are not removed.
        handler.postDelayed(hideControllerTask, 3000);
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public void start() {
        idle = false;
        player.start();
    }

    /**
     * The screen shows again: a track that was loaded goes on; before the first play() there is none.
     */
    public void onStart() {
        if (player != null) {
            start();
        }
    }

    private void initPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                start();
                controller.show(0);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                hideControls();
            }
        });
    }

    public void play(String path) {

        if (null == player) {
            initPlayer();
        }

        try {
            paused = false;
            // reset returns the player to its idle state, so a new data source can be set even
            // after an earlier track.
            player.reset();

            // An empty path shows a toast and leaves the player reset, with nothing prepared.
            if (TextUtils.isEmpty(path)) {
                AlertUtil.newToastBuilder().setText(R.string.cant_play_music).show();
            } else {
                player.setDataSource(path);
                player.prepareAsync();
                controller.setEnabled(true);
                controller.show(0);
            }


        } catch (Exception e) {
            // Failures from setDataSource or prepareAsync are logged and otherwise ignored.
            Log.warn("QuickMusicPlayer", "Error", e);
        }

    }

    public void release() {
        if (null != player) {

            try {
                // stop throws IllegalStateException when the player was never prepared, for
                // example after an empty path. Ignoring it lets release still run.
                player.stop();
            } catch (IllegalStateException e) {
                //don't do anything
            }

            player.release();
            player = null;
        }


        controller.hideControls();
    }

    public void hideControls() {
        controller.hideControls();
    }

}
