/*
 * Shows the current QR code in a closable alert dialog. Size, format and title come from the
 * navigation entry, and the content comes from Sync.getQrCode(). Without a navigation entry the
 * dialog still opens, with an empty image view and the default instructions as its title.
 */
package com.pritelor.screen.barcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovDialog_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Util;

/**
 * Display a barcode dialog
 */
public class BarcodeViewerDialogFragment extends AzimovDialog_F {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final ImageView imgStuff = new ImageView(getActivity());
        // Starts empty so that a missing navigation entry or a blank display title both end in the
        // fallback below.
        String barcodeTitle = "";

        Nav nav = getNavigation();
        if (nav != null) {
            barcodeTitle = nav.getDisplayTitle();
            // sets the code, convert to bitmap and sets the image
            int width = nav.getWidth();
            int height = nav.getHeight();
            String content = Sync.getQrCode();
            BarcodeGenerator generator = new BarcodeGenerator(width,
                    height, nav.getBarcodeFormat(), content);
            // The bitmap may be null when encoding failed, leaving the image view blank.
            imgStuff.setImageBitmap(generator.generateBitmap());

            // generate 5dp padding
            int padding = Util.dipToPixels(5);
            imgStuff.setPadding(padding, padding, padding, padding);
        }

        // TextUtils.isEmpty covers both null and "", so a null display title also falls back.
        if (TextUtils.isEmpty(barcodeTitle)) {
            // fall back to the default instructions as title
            barcodeTitle = SEMANTICS.qrAlertViewControllerInstructions();
        }


        // The close button is neutral and only dismisses the dialog, so no result is returned to
        // the caller.
        return new AlertDialog.Builder(getActivity())
                .setTitle(barcodeTitle)
                .setView(imgStuff)
                .setNeutralButton(R.string.close,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }

                        }).create();
    }
}
