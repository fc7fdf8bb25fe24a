package com.pritelor.core.barcode;

/**
 * A barcode that a scanner has read.
 */
public class BarcodeResult {

    private final String displayValue;

    public BarcodeResult(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
