package com.pritelor.core.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the barcode scanner's camera preview: it holds the started {@link CameraSource}
 * (which opens no camera, there being none here) and shows nothing of its own.
 */
public class CameraSourcePreview extends FrameLayout {

    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) {
        this.cameraSource = cameraSource;
    }

    public void stop() {
        cameraSource = null;
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }
}
