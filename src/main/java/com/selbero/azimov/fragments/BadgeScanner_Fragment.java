/*
 * Screen that scans a badge code through a scanner child fragment created by the product's barcode
 * factory, with this fragment as the result callback. Results leave only through default
 * preferences. A scanned code is stored under "pref_scanner_code", and choosing manual entry sets
 * "badge_scanner_enter_manual"; in both cases the fragment closes itself by triggering the host's
 * back press. Any stored code is removed when the view is created, so a stale value cannot be
 * mistaken for a new scan.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeResultCallback;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;

public class BadgeScanner_Fragment extends AzimovFragmentImpl implements BarcodeResultCallback {
    /**
     * Kept so that permission results can be relayed to the scanner child.
     */
    private Fragment scannerFragment;

    public BadgeScanner_Fragment() {
    }

    private void navigateBack() {
        // Does nothing when detached; otherwise the host handles it like a user back press.
        ComponentActivity host = getActivity();
        if (host != null) {
            host.onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // super is not called, so the base class's custom menu items are not added, and clearing
        // removes any items already in the menu.
        if (menu != null) {
            //Remove all menu items.
            menu.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badge_scanner, container, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // Results that arrive before the scanner child exists are dropped.
        if (scannerFragment != null) {
            scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Update the message.
        TextView tv = (TextView) view.findViewById(R.id.tv_message);
        tv.setText(SEMANTICS.qrCodeScannerInstructionalTitle());

        //If they wish to enter manually... set a flag.
        ((Button) view.findViewById(R.id.btn_from_code)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set to enter from manual code.
                Prefs.getDefault().putBoolean("badge_scanner_enter_manual", true);

                //Navigate back.
                navigateBack();
            }
        });

        //Remove any previous scanner code.
        Prefs.getDefault().remove("pref_scanner_code");

        //Show the fragment for the scanning.
        scannerFragment = Product.getInstance().getBarcodeScannerFactory().createScannerFragment(this);
        // replace puts a fresh scanner into fl_qr_scan each time the view is created, just after
        // the old stored code was cleared.
        FragmentTransaction childTrans = getChildFragmentManager().beginTransaction();
        childTrans.replace(R.id.fl_qr_scan, scannerFragment);
        childTrans.commit();
    }

    /*
    Callbacks
     */

    @Override
    public void onBarcodeResult(BarcodeResult barcodeResult) {
        //Grab the barcode display value.
        String code = barcodeResult.getDisplayValue();
        // Null or empty display values are ignored and the scanner stays open.
        if (!TextUtils.isEmpty(code)) {
            //Store the value in the shared prefs, and navigate back.
            Log.verboseFor(this, "Scanned: "+code);
            Prefs.getDefault().putString("pref_scanner_code", code);

            //Navigate back.
            navigateBack();
        }
    }
}
