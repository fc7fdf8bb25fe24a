/*
 * Chooses the barcode scanner fragment to show: if the config enables Google Vision and a probe
 * detector reports itself operational, it returns a Google scanner fragment bound to the given
 * callback, otherwise an empty fragment.
 */
package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.EmptyFragment;
import com.selbero.azimov.fragments.GoogleBarcodeScanner_Fragment;

public class GenericBarcodeScannerFactory implements BarcodeScannerFactory {

  @Override
  public Fragment createScannerFragment(BarcodeResultCallback barcodeResultCallback) {

    final Fragment fragment;

    boolean useGoogleVision = CONFIG.barcodeScannerEnableGoogleVision();
    // Starts true so the operational check is skipped when Vision is disabled; the combined test
    // below still picks the empty fragment then.
    boolean visionAvailability = true;
    BarcodeDetector detector =
        new BarcodeDetector.Builder(Controller.getAppContext())
            .build();
    if (useGoogleVision) {
      visionAvailability = detector.isOperational();
    }
    // The detector only probes availability, so it is released before either fragment is built.
    detector.release();

    if (useGoogleVision && visionAvailability) {
      final GoogleBarcodeScanner_Fragment googleBarcodeScanner = new GoogleBarcodeScanner_Fragment();
      googleBarcodeScanner.setResultCallback(barcodeResultCallback);
      fragment = googleBarcodeScanner;
    } else {
      fragment = new EmptyFragment();
    }

    return fragment;
  }
}
