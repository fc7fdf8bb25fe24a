// Stand-in for kbeanie's multipicker ImagePickerCallback: told of the chosen files, or of an error.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback {

    void onImagesChosen(List<ChosenImage> files);

    void onError(String message);
}
