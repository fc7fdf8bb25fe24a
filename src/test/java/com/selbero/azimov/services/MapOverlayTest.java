package com.selbero.azimov.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Prefs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outdoor map's overlay tiles. */
@RunWith(RobolectricTestRunner.class)
public class MapOverlayTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** With all overlays to be fetched, the campus map's tiles come down as a zip at the start and are unpacked where its map reads them. */
    @Test
    public void theCampusMapsOverlayTilesAreDownloadedAndUnpacked() throws Exception {
        // a phone with OpenGL ES 2 (map overlays need it)
        FeatureInfo openGl = new FeatureInfo();
        openGl.reqGlEsVersion = 0x20000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(openGl);
        String tiles = "http://127.0.0.1:8080/tiles/campus.zip";
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_maps_download_all_overlays', '1', NULL)");
        server.getService().publish("ces.sqlite", "UPDATE map_region SET tiles_url = '" + tiles + "' WHERE serial = 1");
        AppRunner app = AppRunner.start();

        String downloaded = MapTileDownloader.getDownloadedPrefKey(tiles);
        app.waitFor(() -> Prefs.getDefault().contains(downloaded));
        assertTrue(new File(Prefs.getDefault().getString(downloaded, null), "16/11838/25862.png").isFile());
    }
}
