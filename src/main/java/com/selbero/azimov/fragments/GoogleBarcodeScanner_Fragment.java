/*
 * Scans barcodes through the camera with the Google Mobile Vision detector and reports them to a
 * callback set by the host. Camera setup follows the permission: onViewCreated builds the camera
 * source if CAMERA is already granted, otherwise it requests the permission with code 8 and
 * onRequestPermissionsResult builds and starts the source. onResume starts the preview, onPause
 * stops it and onDestroy releases it. Tracker callbacks are moved to the main thread and go
 * through detectBarcode, which shares lastResult with the tap handler. Double tap toggles the
 * flash, single tap re-detects, pinch zooms, and the screen stays on while the view exists.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.core.barcode.BarcodeGraphic;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeResultCallback;
import com.pritelor.core.barcode.BarcodeTrackerFactory;
import com.pritelor.core.barcode.CameraSource;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.pritelor.core.barcode.GraphicOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

/**
 * Google Barcode Scanner Fragment.
 * <p>
 * Tapping selects the detected barcode, which is then passed to the result callback.
 */
public class GoogleBarcodeScanner_Fragment extends Fragment implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tag for Barcode Log -- trace
     */
    private static final String BARCODE_TAG = "Barcode-reader";

    /**
     * Stays null until createCameraSource runs, and is cleared again if the preview fails to
     * start.
     */
    private CameraSourcePreview cameraPreview;
    private TextView noCameraView;
    private Switch flashSwitch;
    private CameraSource cameraSource;

    /**
     * Gesture detector
     */
    private GestureDetector gestureDetector;

    /**
     * Scaling of barcode , pinch to zoom
     */
    private ScaleGestureDetector        scaleDetector;
    /**
     * Overlay for containing
     * the Barcode graphics
     */
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;

    /**
     * Barcode that was last Detected
     */
    private BarcodeResult lastResult = null;

    /**
     * Callback invoked when a barcode has been detected by the camera
     */
    private BarcodeResultCallback resultCallback;

    /**
     * Camera permission request
     */
    private DangerousPermissionHelper permissionHelper = new DangerousPermissionHelper(
            Manifest.permission.CAMERA);

    /**
     * on create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.barcode_capture, container, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the flash switch is handled; the torch stays on until the switch is turned off, and
        // nothing happens before a camera source exists.
        if (buttonView.equals(flashSwitch)) {
            if (cameraSource != null) {
                cameraSource.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }

    /**
     * Attempts to start the camera source
     */
    @SuppressLint("MissingPermission")
    private void startCameraSource() {
        int code = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(Controller.getAppContext());

        // Missing or outdated Play services shows the resolution dialog with request code 9001,
        // but the camera start below is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance()
                    .getErrorDialog(getActivity(), code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            if (permissionHelper.arePermissionsGranted()) {
                // The preview starts only with permission; if it throws, the source is released
                // and cleared, so the no-camera message is shown below and later onResume calls
                // start nothing.
                try {
                    cameraPreview.start(cameraSource, graphicOverlay);
                } catch (Exception e) {
                    Log.info(BARCODE_TAG, "Unable to start camera source.", e);

                    cameraSource.release();
                    cameraSource = null;
                }
            }
        }

        // show the preview only when a camera source is available
        if (noCameraView != null && cameraPreview != null) {
            if (cameraSource == null) {
                noCameraView.setVisibility(View.VISIBLE);
                cameraPreview.setVisibility(View.GONE);
            } else {
                noCameraView.setVisibility(View.GONE);
                cameraPreview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview's camera for good; onPause only stops it so onResume can restart with
        // the same source.
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the screen stays on only while this fragment's view exists
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            // Stops the camera while the fragment is paused; onResume restarts it if permission is
            // still granted.
            cameraPreview.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Only the request made in onViewCreated with code 8 is handled.
        if (requestCode != 8) {
            return;
        }
        if (permissionHelper.allGranted(grantResults)) {
            Log.verbose(BARCODE_TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = true;
            boolean useFlash = false;
            createCameraSource(autoFocus, useFlash);

            startCameraSource();
        } else {
            // On denial no camera source is created; the rationale is shown instead.
            permissionHelper.showAllRationale(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without permission nothing starts here; after a grant, onRequestPermissionsResult starts
        // the camera instead.
        if (permissionHelper.arePermissionsGranted()) {
            startCameraSource();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors are called before the results are combined, because writing b || c with
        // the calls inline would skip the gesture detector whenever the scale detector consumed
        // the event.
        boolean b = scaleDetector.onTouchEvent(event);
        boolean c = gestureDetector.onTouchEvent(event);

        return b || c;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // keep screen on
        final Activity activity = getActivity();
        // Assumes an attached activity; the keep-screen-on flag set here is cleared in
        // onDestroyView.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // connect to views
        cameraPreview = (CameraSourcePreview) view.findViewById(R.id.preview);
        noCameraView = (TextView) view.findViewById(R.id.tv_no_camera);
        flashSwitch = (Switch) view.findViewById(R.id.use_flash);

        // The same overlay is given to the tracker factory, which draws graphics on it, and to the
        // preview.
        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) view.findViewById(R.id.graphicOverlay);

        // request permissions if they haven't already been granted
        if (permissionHelper.arePermissionsGranted()) {
            // we have permission, so create the camerasource
            boolean autoFocus = true;
            boolean useFlash = false;
            createCameraSource(autoFocus, useFlash);
        } else {
            // Shows the camera message and requests the permission with code 8; the source is then
            // built in onRequestPermissionsResult.
            permissionHelper.requestPermissionsWithMessage(
                    R.string.error_message_camera_qr_reader, this, 8);
        }

        gestureDetector = new GestureDetector(Controller.getAppContext(), new CaptureGestureListener());
        scaleDetector = new ScaleGestureDetector(Controller.getAppContext(), new ScaleListener());

        // Set on the root view so gestures anywhere in the fragment reach both detectors.
        view.setOnTouchListener(this);
        flashSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Passes the first detected barcode to the callback unless it was already reported.
     *
     * @return whether a barcode has been detected
     */
    private boolean detectBarcode(BarcodeResult sender) {
        // A tap passes lastResult: before any report it is null, so the overlay is read; after a
        // report, sender equals lastResult and nothing is reported again. A tracker callback
        // passes its own result and is reported unless it is the very object held in lastResult.
        if (sender == null || sender != lastResult) {
            // When several barcodes are visible, only the overlay's first graphic is used, and its
            // raw value becomes the new lastResult.
            BarcodeGraphic graphic = graphicOverlay.getFirstGraphic();
            if (graphic != null) {
                Barcode barcode = graphic.getBarcode();
                if (barcode != null) {
                    lastResult = new BarcodeResult(barcode.rawValue);
                    // Called without a null check, so setResultCallback must run before any
                    // barcode can be detected.
                    resultCallback.onBarcodeResult(lastResult);
                } else {
                    Log.verbose("Barcode-reader", "barcode data is null");
                }
            } else {
                Log.verbose("Barcode-reader", "no barcode detected");
            }
        }

        // True once any barcode has ever been reported, not only when this call reported one; a
        // single tap is then consumed instead of reaching super.
        return lastResult != null;
    }

    /**
     * Creates the camera source with a barcode detector attached.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = Controller.getAppContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        // Results are posted to the main thread before detectBarcode, so lastResult and the
        // overlay are only touched there, alongside tap handling.
        BarcodeTrackerFactory factory = new BarcodeTrackerFactory(graphicOverlay, new BarcodeResultCallback() {
            @Override
            public void onBarcodeResult(final BarcodeResult result) {
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        detectBarcode(result);
                    }
                });
            }
        });

        barcodeDetector.setProcessor(new MultiProcessor.Builder(factory).build());

        /*
            Warn the user with a toast when the detector dependencies are not yet available.
        */
        if (!barcodeDetector.isOperational()) {
            // A detector that is not operational triggers a warning and a long toast, but the
            // camera source is still built and the preview still shown.
            Log.warn(BARCODE_TAG, "Detector dependencies are not yet available.");

            AlertUtil.newToastBuilder()
                    .setText(R.string.barcode_detection_unsupported)
                    .setDuration(IAlertBuilder.Duration.LONG)
                    .show();
        }

        /*
            Creates the camera source.
         */
        CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector);
        // The preview size and frame rate are requested values handed to the camera source
        // builder.
        builder.setFacing(0);
        builder.setRequestedPreviewSize(1600, 1600);
        builder.setRequestedFps(30.0f);
        // Continuous-picture focus is used when autoFocus is set, and torch flash when useFlash is
        // set; otherwise null is passed. Both callers pass autoFocus true and useFlash false.
        builder.setFocusMode(
                autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        builder.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);

        cameraSource = builder.build();
    }

    /**
     * Sets the callback that receives detected barcodes.
     *
     * @param callback the result callback
     */
    public void setResultCallback(BarcodeResultCallback callback) {
        // Must be set before detection starts; see detectBarcode.
        resultCallback = callback;
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (flashSwitch != null) {
                // Flipping the switch fires onCheckedChanged, which applies the flash mode to the
                // camera.
                flashSwitch.setChecked(!flashSwitch.isChecked());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Reports the current barcode when none has been reported yet; if nothing has ever
            // been reported, the tap falls through to super.
            return detectBarcode(lastResult) || super.onSingleTapConfirmed(e);
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cameraSource != null) {
                // Because onScale returns false, the detector keeps measuring from the start of
                // the pinch, so the factor here covers the whole gesture; spreading fingers from
                // 200 to 400 pixels apart gives a factor near 2.0 for setZoom.
                cameraSource.setZoom(detector.getScaleFactor());
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the gesture proceed, so onScaleEnd is called at its end.
            return true;
        }
    }
}
