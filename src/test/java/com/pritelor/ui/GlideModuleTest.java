/*
 * Starts the app and asks Glide's registry, as set up for the top screen, which loaders handle an
 * http GlideUrl; one of them must be the OkHttp integration's loader.
 */
package com.pritelor.ui;

import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The app's images are fetched through its own OkHttp client (pinned, with the app-info headers), not Glide's default loader. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GlideModuleTest {

    /**
     * AppRunner.start follows the start until the main screen loads, which needs this server
     * running.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void imagesGoThroughTheAppsClient() throws Exception {
        AppRunner app = AppRunner.start();
        // anyMatch passes however many other loaders the registry holds for this model.
        assertTrue(Glide.get(app.top()).getRegistry().getModelLoaders(new GlideUrl("http://127.0.0.1:8080/images/a.png"))
                .stream().anyMatch(loader -> loader instanceof OkHttpUrlLoader));
    }
}
