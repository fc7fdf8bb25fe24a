package com.selbero.azimov;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Starts the app as a phone would: the Application, the Loader's steps (splash, terms, event
 * database, ...), then the main screen, with the stand-in web service (stubs/stubserver) on the
 * port the app's settings name. Saves a screenshot of the window (target/screenshots/start.png)
 * and prints the screen's texts. With -Dapp.path=/schedule (any app path) it opens that path on
 * the main screen first.
 *
 * mvn -q test -Dtest=StartApp [-Dapp.path=/schedule]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        AppRunner app = AppRunner.start();
        String path = System.getProperty("app.path", "");
        if (!path.isEmpty()) {
            app.open(path);
        }

        Activity activity = app.top();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + activity.getTitle());
        System.out.println("Screenshot: " + out.getAbsolutePath());
        for (String text : app.texts()) {
            System.out.println("  text: " + text);
        }
    }
}
