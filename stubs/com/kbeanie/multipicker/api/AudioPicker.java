// Stand-in for kbeanie's multipicker AudioPicker: takes picked audio files (request code 9777).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.os.Environment;

import com.kbeanie.multipicker.api.callbacks.AudioPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenAudio;

import java.util.ArrayList;
import java.util.List;

public class AudioPicker extends MediaPicker {

    private AudioPickerCallback callback;

    public AudioPicker(Activity activity) {
        super(activity, 9777, "audio/*", Environment.DIRECTORY_MUSIC);
    }

    public void setAudioPickerCallback(AudioPickerCallback callback) {
        this.callback = callback;
    }

    @Override
    void onChosen(List<String> paths) {
        List<ChosenAudio> chosen = new ArrayList<>();
        for (String path : paths) {
            chosen.add(new ChosenAudio(path));
        }
        if (callback != null) {
            callback.onAudiosChosen(chosen);
        }
    }

    @Override
    void onError(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }
}
