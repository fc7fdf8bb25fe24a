// Stand-in for kbeanie's multipicker CameraImagePicker: takes a photo with the camera (request code 4222).
package com.kbeanie.multipicker.api;

import android.app.Activity;

public class CameraImagePicker extends ImagePicker {

    public CameraImagePicker(Activity activity) {
        super(activity, 4222);
    }

    /** Opens the camera and returns the path where the photo is saved on submit (request code 4222). */
    public String capture() {
        return startCapture(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
    }
}
