/*
 * Wraps a single File reference whose get, check and set are synchronized on the wrapper instance.
 */
package com.selbero.azimov.pojo;

import java.io.File;

/**
 * Allow synchronization on file object.
 */
public class SyncFile {

    private File file;

    synchronized public File getFile() {
        return file;
    }

    synchronized public boolean hasFile() {
        return file != null;
    }

    synchronized public void setFile(File file) {
        this.file = file;
    }
}
