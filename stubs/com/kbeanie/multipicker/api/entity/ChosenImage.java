// Stand-in for kbeanie's multipicker ChosenImage: a chosen file.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage extends ChosenFile {

    public ChosenImage(String originalPath) {
        super(originalPath);
    }
}
