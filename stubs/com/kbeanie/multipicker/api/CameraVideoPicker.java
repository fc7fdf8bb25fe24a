// Stand-in for kbeanie's multipicker CameraVideoPicker: records a video with the camera (request code 6444).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.os.Environment;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.ArrayList;
import java.util.List;

public class CameraVideoPicker extends MediaPicker {

    private VideoPickerCallback callback;

    public CameraVideoPicker(Activity activity) {
        super(activity, 6444, "video/*", Environment.DIRECTORY_MOVIES);
    }

    public void setVideoPickerCallback(VideoPickerCallback callback) {
        this.callback = callback;
    }

    /** Opens the camera and returns the path where the video is saved on submit (request code 6444). */
    public String capture() {
        return startCapture(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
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
