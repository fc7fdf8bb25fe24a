package com.pritelor.core.barcode;

/**
 * Receives each barcode that a scanner reads.
 */
public interface BarcodeResultCallback {

    void onBarcodeResult(BarcodeResult barcodeResult);
}
