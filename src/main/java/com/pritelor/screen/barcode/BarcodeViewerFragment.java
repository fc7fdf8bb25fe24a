/*
 * Full-screen version of the barcode viewer: it inflates a layout with an image and an instruction
 * text, then fills them once the activity exists. onViewCreated must store the two views before
 * onActivityCreated uses them, which the fragment lifecycle order provides. The menu offers a
 * cancel item that behaves like the back button.
 */
package com.pritelor.screen.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Sync;

/**
 * Display a barcode on the screen
 */
public class BarcodeViewerFragment extends AzimovFragmentImpl {

    private ImageView barcodeImage;

    private TextView instructionsView;

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    private void navigateBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the navigation entry's width, height and format with the QR content from Sync, the
        // same inputs as the dialog version.
        Nav nav = getNav();
        int width = nav.getWidth();
        int height = nav.getHeight();
        String content = Sync.getQrCode();

        BarcodeGenerator generator = new BarcodeGenerator(width,
                height, nav.getBarcodeFormat(), content);
        // A failed encoding gives a null bitmap and therefore an empty image.
        barcodeImage.setImageBitmap(generator.generateBitmap());
        instructionsView.setText(SEMANTICS.qrAlertViewControllerInstructions());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed by other fragments so only this screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_barcode_viewer, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.barcode_fragment, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_cancel) {
            navigateBack();
        }
        // Reports every item as handled, including ones other than cancel.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These references are read later in onActivityCreated, which runs after this callback.
        this.barcodeImage = (ImageView) view.findViewById(R.id.iv_barcode);
        this.instructionsView = (TextView) view.findViewById(R.id.tv_barcode_instructions);
    }
}
