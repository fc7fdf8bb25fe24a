/*
 * Builds a camera source from the settings chained on its Builder and keeps them in fields. Only
 * the flash mode and the zoom can change after build. build passes the Builder to the private
 * constructor, which copies every setting, so later Builder calls don't affect a source that has
 * already been built. release hands the call on to the detector the source was built with.
 */
package com.pritelor.core.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * Stand-in for the barcode scanner's camera source. A camera is a device that this machine does not
 * have: the source keeps the settings it is given and opens no camera, so no frames reach its
 * detector.
 */
public class CameraSource {

    /**
     * The detector shared with the Builder, which the caller set up; release passes on to it.
     */
    private final Detector<?> detector;
    private final int facing;
    private final int previewWidth;
    private final int previewHeight;
    private final float fps;
    private final String focusMode;
    /**
     * Not final, unlike the other settings, because setFlashMode can replace it after build.
     */
    private String flashMode;
    /**
     * Starts at 1 and is a running product, never set directly.
     */
    private float zoom = 1f;

    /**
     * Copies the Builder's fields at build time; any setting that was never called keeps its Java
     * default of 0, 0f or null.
     */
    private CameraSource(Builder builder) {
        detector = builder.detector;
        facing = builder.facing;
        previewWidth = builder.previewWidth;
        previewHeight = builder.previewHeight;
        fps = builder.fps;
        focusMode = builder.focusMode;
        flashMode = builder.flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public void setZoom(float scale) {
        // Each call multiplies the current zoom: setZoom(2f) then setZoom(1.5f) gives 3, and
        // setZoom(0.5f) afterwards brings it back to 1.5.
        zoom *= scale;
    }

    public void release() {
        // Releases the detector on every call; CameraSourcePreview.release calls it once and then
        // drops its reference.
        detector.release();
    }

    public static class Builder {

        private final Detector<?> detector;
        private int facing;
        private int previewWidth;
        private int previewHeight;
        private float fps;
        private String focusMode;
        private String flashMode;

        /**
         * Only the detector is kept from the constructor's arguments.
         */
        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        /**
         * Width and height are stored as given, with no check of their range.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            previewWidth = width;
            previewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public Builder setFlashMode(String flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        /**
         * Each call builds a new source from the Builder's current settings.
         */
        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
