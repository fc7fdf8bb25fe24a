// Stand-in for kbeanie's multipicker ChosenAudio: a chosen file.
package com.kbeanie.multipicker.api.entity;

public class ChosenAudio extends ChosenFile {

    public ChosenAudio(String originalPath) {
        super(originalPath);
    }
}
