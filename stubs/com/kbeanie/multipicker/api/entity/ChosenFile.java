// Stand-in for kbeanie's multipicker ChosenFile: a chosen file, copied into the app's folders.
package com.kbeanie.multipicker.api.entity;

import java.io.File;

public class ChosenFile {

    private final String originalPath;

    public ChosenFile(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The path of the file on this device. */
    public String getOriginalPath() {
        return originalPath;
    }

    /** Its size in bytes. */
    public long getFileSize() {
        return new File(originalPath).length();
    }
}
