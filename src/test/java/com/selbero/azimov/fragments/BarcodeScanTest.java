package com.selbero.azimov.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * A code scanned with the camera (the game's add-a-code button, "scan"). The test plays the phone: Google's vision module
 * is there and finds the code that the test holds in front of the camera, whose frame the test hands to the scanner's
 * detector; the app's tracker, scanner screens and game do the rest.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = BarcodeScanTest.VisionModule.class)
public class BarcodeScanTest {

    @Rule public final ServerRule server = new ServerRule();

    @Test
    public void scannedCodeOfAnotherAttendeeAddsPoints() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppRunner app = AppRunner.start();
        app.signIn(server);
        app.open("/game");
        app.click(app.top().getString(R.string.game_enter_button_title));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        app.runUntilQuiet();

        Barcode badge = new Barcode();
        badge.rawValue = "QR1002";
        badge.cornerPoints = new Point[] {new Point(10, 10), new Point(90, 10), new Point(90, 90), new Point(10, 90)};
        VisionModule.inView.put(0, badge);
        VisionModule.camera.receiveFrame(new Frame.Builder().setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)).build());
        app.waitFor(() -> app.texts().contains("50"));
    }

    /** Google's barcode module as a phone with Play services has it: operational, finding what is in view. */
    @Implements(BarcodeDetector.class)
    public static class VisionModule {
        static final SparseArray<Barcode> inView = new SparseArray<>();
        /** The detector last asked whether it works: the one the scanner's camera feeds */
        static BarcodeDetector camera;

        @RealObject private BarcodeDetector self;

        @Implementation
        protected boolean isOperational() {
            camera = self;
            return true;
        }

        @Implementation
        protected SparseArray<Barcode> detect(Frame frame) {
            return inView;
        }
    }
}
