// Stand-in for kbeanie's multipicker CameraVideoPicker: records a video with the camera (request code 6444).
package com.kbeanie.multipicker.api;

import android.app.Activity;

public class CameraVideoPicker extends VideoPicker {

    public CameraVideoPicker(Activity activity) {
        super(activity, 6444);
    }

    /** Opens the camera and returns the path where the video is saved on submit (request code 6444). */
    public String capture() {
        return startCapture(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
    }
}
