/*
 * Extracts the video id from common YouTube link forms with a single regular expression. If the
 * device's YouTube API service reports SUCCESS, it starts the standalone player for that id;
 * playVideo returns false whenever either step fails.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Intent;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility for Youtube
 *
 */
public class YouTubeUtility {

    /**
     * Extract video id
     *
     * @param url the url
     * @return the id from the url
     */
    public static String extractVideoId(String url) {
        if (url == null)
                return null;
        String pattern = "(https?:\\/\\/)?(www\\.)?(youtu\\.be\\/|youtube\\.com\\/(watch\\?(.*&)?v=|(embed|v)\\/))([^\\?&\"'>]+)(&.*)*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if (matcher.matches() && matcher.groupCount() == 8) {
            return matcher.group(7);
        } else {
            return null;
        }
    }

    /**
     * Play a youtube video
     * @param context the context
     * @param fullYoutubeUrl the url
     * @return true if video played
     */
    public static boolean playVideo(Activity context, String fullYoutubeUrl) {

        if(context == null || fullYoutubeUrl == null) return false;

        String id = extractVideoId(fullYoutubeUrl);

        if(id != null && YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(Controller.getAppContext()) == YouTubeInitializationResult.SUCCESS) {
            // The values after the id are start time 0 ms, autoplay on and lightbox mode off; the
            // developer key is read from the GoogleMapsApiKeyV2 string resource.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(context, context.getString(R.string.GoogleMapsApiKeyV2), id, 0, true, false);
            context.startActivity(intent);

            return true;
        }

        return false;
    }

}
