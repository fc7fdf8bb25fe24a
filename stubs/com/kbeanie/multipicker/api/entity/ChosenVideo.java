// Stand-in for kbeanie's multipicker ChosenVideo: a chosen file.
package com.kbeanie.multipicker.api.entity;

public class ChosenVideo extends ChosenFile {

    public ChosenVideo(String originalPath) {
        super(originalPath);
    }
}
