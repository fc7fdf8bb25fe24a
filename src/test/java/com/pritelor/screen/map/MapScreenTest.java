package com.pritelor.screen.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The map path opens the map screen, and a venue's map region comes from the event's map regions. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapScreenTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theMapOpensAndAVenueFindsItsRegion() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/map");
        assertTrue(String.valueOf(app.shown()), app.shown() instanceof Places_GMap_Activity_Fragment);

        MapComponent maps = Product.getInstance().getScreenComponent(MapComponent.class);
        // the Garden Stage (venue 4) lies only on the campus map
        assertEquals("Campus", maps.getMapRegionDataSource().getRegionForDataType("venue", 4).blockingGet().getName());
    }
}
