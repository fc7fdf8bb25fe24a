// Stand-in for kbeanie's multipicker VideoPicker: picks videos from the gallery (request code 5333).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.os.Environment;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.ArrayList;
import java.util.List;

public class VideoPicker extends MediaPicker {

    private VideoPickerCallback callback;

    public VideoPicker(Activity activity) {
        this(activity, 5333);
    }

    VideoPicker(Activity activity, int requestCode) {
        super(activity, requestCode, "video/*", Environment.DIRECTORY_MOVIES);
    }

    public void setVideoPickerCallback(VideoPickerCallback callback) {
        this.callback = callback;
    }

    /** Opens the gallery; the result comes back to the activity's onActivityResult. */
    public void pick() {
        // The library's VideoPicker opens the gallery through pickVideo(); this stub offers the
        // call as pick().
        startPick();
    }

    @Override
    void onChosen(List<String> paths) {
        List<ChosenVideo> chosen = new ArrayList<>();
        for (String path : paths) {
            chosen.add(new ChosenVideo(path));
        }
        if (callback != null) {
            callback.onVideosChosen(chosen);
        }
    }

    @Override
    void onError(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }
}
