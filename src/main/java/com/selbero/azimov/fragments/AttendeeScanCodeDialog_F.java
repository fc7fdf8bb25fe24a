/*
 * Hosts a barcode scanner fragment in a dialog and stores the first non-empty scanned value under
 * the "pref_scanner_code" preference, then closes. The stored code is cleared each time the view
 * is created, and the scanner, made by the product's factory, reports back to this dialog as its
 * callback. Resuming closes the dialog at once if a sync account already exists; otherwise
 * scanning is turned back on.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeResultCallback;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;

/**
 * A dialog that scans a code and stores it in the preferences.
 * <p>
 * It closes itself once the attendee is logged in.
 */
public class AttendeeScanCodeDialog_F extends DialogFragment implements
        BarcodeResultCallback {

  @Override
  public void onBarcodeResult(BarcodeResult barcodeResult) {
    String code = barcodeResult.getDisplayValue();
    if (TextUtils.isEmpty(code)) {
      return;
    }
    // After a code is accepted, further results are ignored while that code is still stored; if
    // the preference is removed meanwhile, a new code is accepted.
    if (!scanEnabled && Prefs.getDefault().contains("pref_scanner_code")) {
      return;
    }
    Log.verbose("AttendeeScanCode_F", "scan: " + code);
    scanEnabled = false;
    Prefs.getDefault().putString("pref_scanner_code",
            code);

    dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_attendee_scancode, container, false);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Permission results go to the scanner, which exists only once onViewCreated has run.
    scanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (AttendeeApi.getInstance().hasSyncAccount()) {
      // User is logged in!
      dismiss();
    } else {
      scanEnabled = true;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // we'll clean the code
    Prefs.getDefault().remove("pref_scanner_code");
    scanFragment = Product.getInstance().getBarcodeScannerFactory().createScannerFragment(this);
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.qr_scan, scanFragment);
    fragmentTransaction.commit();
  }

  private Fragment scanFragment;
  /**
   * Goes false once a code is stored and back to true on resume.
   */
  private boolean scanEnabled = true;

}
