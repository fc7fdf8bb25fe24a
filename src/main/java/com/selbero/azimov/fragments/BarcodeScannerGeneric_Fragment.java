/*
 * Generic scan screen that shows the navigation message as instructions and hosts a scanner child
 * from the product's barcode factory. An accepted code is written to default preferences under
 * "pref_scanner_code", and then the host's back press is triggered. A repeat of the same code
 * inside the configured delay is ignored.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.CONFIG;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeResultCallback;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;

import java.util.Date;

public class BarcodeScannerGeneric_Fragment extends AzimovFragmentImpl implements BarcodeResultCallback {

    /**
     * The last accepted code and its time together drive the repeat check in handleCode.
     */
    private String scannedCode;

    private Date lastScanTime;

    @Override
    public void onBarcodeResult(BarcodeResult barcodeResult) {
        handleCode(barcodeResult.getDisplayValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.barcode_scanner_fragment, container, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // The child is looked up by its container id, so no field has to hold it; results are
        // dropped when no child is attached.
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.barcode_scanner_container);
        if (frag != null) {
            frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Remove any previous scanner code.
        Prefs.getDefault().remove("pref_scanner_code");

        //Setup the fragment to use the camera.
        TextView instruction = (TextView) view.findViewById(R.id.barcode_scanner_overlay_message);
        // getNav is dereferenced directly, so this screen expects a "navigation" argument.
        instruction.setText(getNav().getMessage());
        Fragment scannerFragment = Product.getInstance().getBarcodeScannerFactory().createScannerFragment(this);
        FragmentTransaction childTrans = getChildFragmentManager().beginTransaction();
        childTrans.replace(R.id.barcode_scanner_container, scannerFragment);
        childTrans.commit();
    }

    private void handleCode(final String scannedCode){
        // Example with a 1000 ms delay: "A" at 0 ms is accepted, "A" at 800 ms is dropped, "A" at
        // 1200 ms is accepted, and "B" at 100 ms is accepted because the code differs; dropped
        // repeats do not move lastScanTime, so the window is measured from the last accepted scan.
        if (scannedCode != null && lastScanTime != null && TextUtils.equals(this.scannedCode, scannedCode) &&
                new Date().getTime() - lastScanTime.getTime() <= CONFIG.barcodeScannerRepeatDelayMilliseconds()){
            //same code scanned within the repeat delay
            return;
        }

        this.scannedCode = scannedCode;
        lastScanTime = new Date();

        Prefs.getDefault().putString("pref_scanner_code", scannedCode);

        //Navigate back.
        navigateBack();
    }

    private void navigateBack() {
        ComponentActivity host = getActivity();
        if (host != null) {
            host.onBackPressed();
        }
    }
}
