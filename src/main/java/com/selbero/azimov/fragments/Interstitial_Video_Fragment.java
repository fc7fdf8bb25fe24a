/*
 * Plays an interstitial video named by the navigation's foreground URL and moves to the next
 * screen when playback completes. A value ending in ".mp4", in any case, is used directly as a
 * URI; any other value is read as a theme string key whose value, minus the ".mp4" suffix, names a
 * raw resource of the app. The video view is found in onViewCreated, which runs before
 * onActivityCreated starts playback.
 */
package com.selbero.azimov.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

public class Interstitial_Video_Fragment extends Interstitial_Fragment {

    private VideoView videoView;
    /**
     * Matched case-insensitively both in the suffix check and when it is stripped from the
     * resource name.
     */
    private String videoExtension = ".mp4";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // nav is set by the parent class's onViewCreated; without it no video is played.
        if (nav == null) {
            return;
        }

        // load the video url
        final String videoUrl = nav.getInterstitialFgUrlString();

        // get video URI
        Uri videoUri;
        // For example "Intro.MP4" lowercases to end with ".mp4" and is parsed directly as a URI.
        if (videoUrl.toLowerCase().endsWith(videoExtension)) {
            videoUri = Uri.parse(videoUrl);
        } else {
            // For example a theme value "intro.mp4" becomes "intro", which is looked up as a raw
            // resource; getIdentifier returns 0 when no such resource exists.
            String videoFileName = Theme.getString(videoUrl).replaceFirst(
                    "(?i)" + Pattern.quote(videoExtension) + "$", "");
            String packageName = getActivity().getPackageName();

            videoUri = Uri.parse("android.resource://" + packageName
                    + "/"
                    + getResources().getIdentifier(videoFileName,
                    "raw", packageName));
        }

        // set the video
        videoView.setVideoURI(videoUri);

        // move to next page when complete, if the user has not skipped
        videoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {

                    // Completion advances to the redirect target.
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        // go to the next screen
                        navigateToNext();

                    }
                });

        // start the video
        videoView.start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interstitial_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find the video view
        videoView = view.findViewById(R.id.vv_video);
    }

}
