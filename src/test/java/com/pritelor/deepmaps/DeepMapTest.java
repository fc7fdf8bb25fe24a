package com.pritelor.deepmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.analytics2.AnalyticsRecorder;
import com.pritelor.core.activity.NavActivity;
import com.pritelor.core.model.Product;
import com.pritelor.deepmaps.domain.DeepMapResultDTO;
import com.pritelor.deepmaps.domain.MapRegionDTO;
import com.pritelor.screen.map.MapComponent;
import com.prisaza.dm.android.utils.DeepMap;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Indoor maps, with the map vendor's download service on the stand-in server: the event database's
 * indoor region 2 names the map package (customer galnevel, project ces-halls).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeepMapTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Starts the app; the map screen's component is looked up first, as the map screen does. */
    private static AppRunner startApp() throws Exception {
        AppRunner app = AppRunner.start();
        Product.getInstance().getScreenComponent(MapComponent.class);
        return app;
    }

    private static Nav regionMap(long region) {
        Nav nav = new Nav("/deepmap");
        Bundle params = new Bundle();
        params.putString("map_region_id", String.valueOf(region));
        nav.mergeBundle(params);
        return nav;
    }

    /** A region's indoor map is downloaded and shown at its ground floor. */
    @Test
    public void theRegionMapShowsItsGroundFloor() throws Exception {
        AppRunner app = startApp();
        app.open(regionMap(2));

        app.waitFor(() -> mapShown(app));
        // the level shows once the map's floors are in
        app.waitFor(() -> "G".contentEquals(((TextView) app.top().findViewById(R.id.txt_level)).getText()));
    }

    /** The map screen's region list switches to the indoor region, whose map shows. */
    @Test
    public void pickingTheIndoorRegionShowsItsMap() throws Exception {
        AppRunner app = startApp();
        app.open("/map");
        app.click(app.top().findViewById(com.selbero.azimov.R.id.map_header_change));

        View row = AppRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Convention Centre indoor");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        app.click(row);
        app.waitFor(() -> mapShown(app));
    }

    /** The floor selector lists the map's floors; picking the first floor shows that floor's venues. */
    @Test
    public void theFloorSelectorShowsAnotherFloor() throws Exception {
        AppRunner app = startApp();
        app.open(regionMap(2));
        app.waitFor(() -> mapShown(app) && app.texts().contains("Hall A"));
        app.click(app.top().findViewById(R.id.level_selector));

        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.top().getWindowManager())).getViews();
        String firstFloor = ((DeepMapMapCreator) Product.getInstance().getScreenComponent(MapComponent.class).getMapCreatorRegistry()
                .get(DeepMapMapCreator.class.getName())).getDeepMapScreenComponent().getDeepMapConfig().getLevelLabel(1);
        app.click(AppRunner.find(windows.get(windows.size() - 1), firstFloor));
        app.waitFor(() -> app.texts().contains("Room 101") && !app.texts().contains("Hall A"));
    }

    /** "find me" with neither a beacon fix nor a GPS fix tells the user the location was not found; the taps on find me and centre go to analytics. */
    @Test
    public void findMeExplainsWhyThereIsNoLocation() throws Exception {
        AppRunner app = startApp();
        AnalyticsRecorder analytics = AnalyticsRecorder.attach();
        app.open(regionMap(2));
        app.waitFor(() -> mapShown(app) && app.texts().contains("Hall A"));
        app.top().findViewById(R.id.iv_find_me).performClick();

        app.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your location could not be found."));
        app.top().findViewById(R.id.iv_center).performClick();
        app.waitFor(() -> analytics.sent.containsAll(List.of("event map_tap_find_me.v1", "event map_center_map.v1")));
    }

    /** A region without an indoor map shows the "no map" state. */
    @Test
    public void aRegionWithoutIndoorMapSaysSo() throws Exception {
        AppRunner app = startApp();
        app.open(regionMap(1));

        app.waitFor(() -> app.top().findViewById(R.id.ev_map) != null && "No map".equals(shownTitle(app.top().findViewById(R.id.ev_map))));
        assertEquals(View.GONE, app.top().findViewById(R.id.map_view).getVisibility());
    }

    /** The region's map package is fetched from the vendor's list, unzipped and installed. */
    @Test
    public void theMapPackageIsDownloadedAndInstalled() {
        Model.setDbName("ces");
        assertTrue(Database.loadDatabase(RuntimeEnvironment.getApplication()));
        assertTrue(Database.updateDatabase(RuntimeEnvironment.getApplication()));
        DeepMapMapCreator creator = (DeepMapMapCreator) Product.getInstance().getScreenComponent(MapComponent.class)
                .getMapCreatorRegistry().get(DeepMapMapCreator.class.getName());

        DeepMapResultDTO result = creator.getDeepMapScreenComponent().getDeepMapComponent().getLoadMapUseCase()
                .loadMap(new MapRegionDTO(2)).blockingGet();

        assertTrue(result.toString(), result instanceof DeepMapResultDTO.Success);
        DeepMap installed = DeepMap.getInstalledMaps(RuntimeEnvironment.getApplication()).get(0);
        assertEquals("galnevel/ces-halls/2026-01-05T10:00:00", installed.customerName + "/" + installed.projectName + "/" + installed.updated);
    }

    /** The venue's full map plans a route; its start field opens the venue picker, which answers the pick. */
    @Test
    public void theRouteStartIsPickedFromTheRegionsVenues() throws Exception {
        // Room 101 is moved onto the indoor map only (a venue's full map is its first region's)
        server.getService().publish("ces.sqlite", "DELETE FROM venue_map_region_links WHERE venue = 3 AND map_region = 1");
        AppRunner app = startApp();
        app.open(new Nav("/deepmaps_full", new Venue(3)));
        app.waitFor(() -> mapShown(app));
        app.runUntilQuiet();
        app.top().findViewById(R.id.et_start).performClick();

        app.waitFor(() -> app.top() instanceof NavActivity
                && app.texts().containsAll(List.of("Current location", "Convention Centre", "Hall A", "Room 101")));
        Activity picker = app.top();
        View row = AppRunner.find(picker.getWindow().getDecorView(), "Convention Centre");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        app.waitFor(() -> shadowOf(picker).getResultIntent() != null);

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("v1", result.getStringExtra("original_serial"));
        assertEquals(false, result.getBooleanExtra("is_to", true));
    }

    /** A venue tapped on the region's map shows its card; its directions button plans the way to it, from a start picked on the full map. */
    @Test
    public void aTappedVenueShowsItsCard() throws Exception {
        // Hall A is moved onto the indoor map only (a venue's full map is its first region's)
        server.getService().publish("ces.sqlite", "DELETE FROM venue_map_region_links WHERE venue = 2 AND map_region = 1");
        AppRunner app = startApp();
        AnalyticsRecorder analytics = AnalyticsRecorder.attach();
        app.open(regionMap(2));
        app.waitFor(() -> mapShown(app) && app.texts().contains("Hall A"));

        app.click("Hall A");

        app.waitFor(() -> app.top().findViewById(R.id.venue_info_view).isShown());
        assertEquals("Hall A", ((TextView) app.top().findViewById(R.id.tv_name)).getText().toString());
        app.waitFor(() -> analytics.sent.contains("event map_tap_entity.v1"));
        app.click("Directions");
        app.waitFor(() -> app.top().findViewById(R.id.et_start) != null && app.top().findViewById(R.id.et_start).isShown());
        Activity map = app.top();
        map.findViewById(R.id.et_start).performClick();
        app.waitFor(() -> app.top() instanceof NavActivity && app.texts().contains("Convention Centre"));
        Activity picker = app.top();
        app.click("Convention Centre");
        app.waitFor(() -> app.top() == map);
        app.waitFor(() -> app.texts().contains("less than 1 min (29 m)"));
        app.click("Start");
        app.waitFor(() -> app.texts().contains("Walk straight for 29 m"));
    }

    static boolean mapShown(AppRunner app) {
        View map = app.top().findViewById(R.id.map_view);
        return map != null && map.getVisibility() == View.VISIBLE;
    }

    /** A venue's page holds its small indoor map; its expand button opens the venue's full map. */
    @Test
    public void aVenuePageShowsItsIndoorMap() throws Exception {
        server.getService().publish("ces.sqlite", "DELETE FROM venue_map_region_links WHERE venue = 3 AND map_region = 1");
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, sort_order) VALUES (20, 'v', 'venue_map', 2)");
        AppRunner app = startApp();
        app.open(new Nav(new Venue(3)));
        app.waitFor(() -> app.top().findViewById(R.id.map) != null && app.top().findViewById(R.id.map).isShown());

        app.click(app.top().findViewById(R.id.view_expand));

        app.waitFor(() -> mapShown(app) && app.top().findViewById(R.id.navigation_view) != null);
    }

    /** A venue page's small map says so when the map vendor has no map for its region. */
    @Test
    public void aVenuePageSaysWhenItsMapIsMissing() throws Exception {
        server.getService().publish("ces.sqlite", "DELETE FROM venue_map_region_links WHERE venue = 3 AND map_region = 1");
        server.getService().publish("ces.sqlite", "UPDATE map_region SET tiles_url = replace(tiles_url, 'ces-halls', 'ces-none') WHERE serial = 2");
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, sort_order) VALUES (20, 'v', 'venue_map', 2)");
        AppRunner app = startApp();
        app.open(new Nav(new Venue(3)));

        app.waitFor(() -> app.texts().contains("No map"));
    }

    /** The title of the state an empty view shows (its state views are its children). */
    static String shownTitle(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) view.getChildAt(i).findViewById(com.selbero.azimov.R.id.empty_title)).getText().toString();
            }
        }
        return null;
    }

}
