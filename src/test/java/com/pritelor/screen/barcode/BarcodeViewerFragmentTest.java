package com.pritelor.screen.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Signed in, "my code" shows the attendee's code as a QR image of the size the link asks for, on its screen and in a dialog from my profile's tile. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BarcodeViewerFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theCodeIsDrawnWithItsInstructions() throws Exception {
        // the event's profile tiles: the attendee's code
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_my_profile_tile', "
                + "'[{\"title\": \"My code\", \"url\": \"/barcode_viewer?barcode_format=QR_CODE&width=200&height=200\"}]', NULL)");
        AppRunner app = AppRunner.start();
        app.signIn(server);

        app.open("/barcode_viewer?barcode_format=QR_CODE&width=200&height=200");
        ImageView image = app.top().findViewById(R.id.iv_barcode);
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(app.texts().contains(app.top().getString(R.string.qr_alert_view_controller_instructions)));

        // the same code in a dialog, from its tile on my profile
        app.open("/my_profile");
        app.click("My code");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains(app.top().getString(R.string.qr_alert_view_controller_instructions)));
    }
}
