// Stand-in for kbeanie's multipicker ImagePicker: picks images from the gallery (request code 3111).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.os.Environment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker extends MediaPicker {

    private ImagePickerCallback callback;

    public ImagePicker(Activity activity) {
        this(activity, 3111);
    }

    ImagePicker(Activity activity, int requestCode) {
        super(activity, requestCode, "image/*", Environment.DIRECTORY_PICTURES);
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Nothing to set up in this stand-in. */
    public void initialize() {
    }

    /** Opens the gallery; the result comes back to the activity's onActivityResult. */
    public void pick() {
        startPick();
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
