/*
 * Profile tile that shows the user's QR code in a dialog. A click first runs BaseTile's
 * sync-account check, and it opens the dialog only when a stored QR code exists. The dialog is
 * built from the tile's url and posted on the event bus.
 */
package com.selbero.azimov.model.tile;

import com.selbero.azimov.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import java.net.URI;

/**
 * Custom barcode viewer
 */
public class BarcodeViewerTile extends BaseTile {

    private String url;

    public BarcodeViewerTile(String title, String url) {
        super(title);
        this.url = url;
    }

    @Override
    public boolean isAvailable(Context c) {
        // The tile shows when there is no sync account yet, so a click can start activation, or
        // when a QR code is stored. An account with an empty code hides it.
        return !AttendeeApi.getInstance().hasSyncAccount() || !TextUtils.isEmpty(Sync.getQrCode());
    }

    @Override
    public int getIconRes() {
        return(R.drawable.ic_my_profile_registration);
    }

    @Override
    public Nav getNav() {
        // URI.create throws IllegalArgumentException when the constructor's url is not a valid
        // URI.
        return(new Nav(URI.create(url)));
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity activity) {
        return(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // requireAttendee returns true and starts activation when there is no sync
                // account. BaseTile's activation callback then navigates to getNav() and does not
                // open this dialog. This listener ignores requiresActivation.
                if (!requireAttendee(activity) && !TextUtils.isEmpty(Sync.getQrCode())) {
                    // need to launch new fragment
                    DialogFragment f = Product.getInstance().createBarcodeViewerDialog(getNav());
                    BusProvider.post(new DialogPostWrapper(f, "barcode_viewer"));
                }

            }
        });
    }
}
