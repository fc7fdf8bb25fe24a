// Stand-in for kbeanie's multipicker CameraImagePicker: takes a photo with the camera (request code 4222).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.os.Environment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.ArrayList;
import java.util.List;

public class CameraImagePicker extends MediaPicker {

    private ImagePickerCallback callback;

    public CameraImagePicker(Activity activity) {
        super(activity, 4222, "image/*", Environment.DIRECTORY_PICTURES);
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Opens the camera and returns the path where the photo is saved on submit (request code 4222). */
    public String capture() {
        return startCapture(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
    }

    @Override
    void onChosen(List<String> paths) {
        List<ChosenImage> chosen = new ArrayList<>();
        for (String path : paths) {
            chosen.add(new ChosenImage(path));
        }
        if (callback != null) {
            callback.onImagesChosen(chosen);
        }
    }

    @Override
    void onError(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }
}
