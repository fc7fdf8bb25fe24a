package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

/**
 * Chooses the fragment that scans barcodes and reports them to a callback.
 */
public interface BarcodeScannerFactory {

    Fragment createScannerFragment(BarcodeResultCallback barcodeResultCallback);
}
