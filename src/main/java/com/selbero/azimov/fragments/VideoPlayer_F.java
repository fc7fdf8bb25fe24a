/*
 * Plays a video bundled in the app's raw resources, named by the navigation entry's target URL.
 * onViewCreated finds the VideoView, builds an android.resource URI, and setupVideo attaches a
 * media controller, shows a loading view until the player is prepared and picks a completion
 * listener. Playback pauses in onPause and starts again in onResume once the view exists.
 */
package com.selbero.azimov.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/**
 * Video player
 *
 */
public class VideoPlayer_F extends AzimovFragmentImpl {

    private String videoUrl;
    private VideoView videoView;

    private MediaPlayer.OnCompletionListener completionListener;

    private void showLoading(boolean showLoading) {
        View root = getView();
        if (root != null) {
            // getView is null before the view is created or after it is destroyed, in which case
            // the loading state is not changed.
            root.findViewById(R.id.loading).setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }
    }

    protected void setupVideo() {
        Uri videoUri = Uri.parse(videoUrl);

        MediaController mc = new MediaController(videoView.getContext());
        mc.setAnchorView(videoView);

        videoView.setMediaController(mc);
        videoView.setVideoURI(videoUri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                showLoading(false);
            }
        });

        // Set listener
        if (getActivity() instanceof MediaPlayer.OnCompletionListener) {
            videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) getActivity());
        } else if (completionListener != null) {
            videoView.setOnCompletionListener(completionListener);
        }

        videoView.requestFocus();
        showLoading(true);
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.videoplayer, container, false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop the video if it pauses
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = (VideoView) view.findViewById(R.id.surface_view);

        if (!TextUtils.isEmpty(getNav().getTargetUrl())) {
            // Load resource
            videoUrl = "android.resource://" + Controller.getAppContext()
                    .getPackageName() + "/raw/" + getNav().getTargetUrl();
        }

        if (videoUrl != null) {
            setupVideo();
        }
    }

}
