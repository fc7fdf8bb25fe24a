package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.ShadowAppWebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** In-app web content and the media viewers, opened by app paths as links and menu items open them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowAppWebView.class)
public class WebAndMediaScreensTest {

    @Rule public final ServerRule server = new ServerRule();

    /** A bundled page opens in the app's web view; a video link plays in the player, a picture shows pinch-zoomable. */
    @Test
    public void pageVideoAndPictureOpenInTheApp() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/html?target_url=file:///android_asset/terms_of_service/index.html");
        assertTrue(app.shown() instanceof WebView_Fragment);
        WebView web = ((WebView_Fragment) app.shown()).getView().findViewById(R.id.webview);
        assertEquals("file:///android_asset/terms_of_service/index.html", shadowOf(web).getLastLoadedUrl());

        app.open("/video?target_url=http://127.0.0.1:8080/intro.mp4");
        VideoView video = app.top().findViewById(R.id.videoview);
        assertTrue(video.isShown());
        assertEquals("http://127.0.0.1:8080/intro.mp4", shadowOf(video).getVideoURIString());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.open("/zoom_image?image_url=" + Uri.fromFile(picture));
        app.waitFor(() -> ((ImageView) ((ZoomImage_Fragment) app.shown()).getView()).getDrawable() != null);
    }

    /** A page link whose first parameter is a user placeholder without a value loads without it, the rest of its query intact. */
    @Test
    public void anEmptyFirstPlaceholderKeepsTheQuery() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/web?target_url=" + Uri.encode("http://127.0.0.1:8080/page?id={:user.Id:}&lang=en"));
        WebView web = ((WebView_Fragment) app.shown()).getView().findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8080/page?lang=en", shadowOf(web).getLastLoadedUrl());
    }
}
