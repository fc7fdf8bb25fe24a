// Stand-in for kbeanie's multipicker AudioPickerCallback: told of the chosen files, or of an error.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenAudio;

import java.util.List;

public interface AudioPickerCallback {

    void onAudiosChosen(List<ChosenAudio> files);

    void onError(String message);
}
