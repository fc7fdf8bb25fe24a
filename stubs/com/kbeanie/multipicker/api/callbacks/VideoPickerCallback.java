// Stand-in for kbeanie's multipicker VideoPickerCallback: told of the chosen files, or of an error.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.List;

public interface VideoPickerCallback {

    void onVideosChosen(List<ChosenVideo> files);

    void onError(String message);
}
