package com.galnevel.ces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.prisaza.dm.android.mapsdk.MapView;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** This app's session pages (ProductCustom's details section factory and event detail adapter), as the content team sets them up. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The views with this id, or of this class, under the view. */
    private static List<View> views(View view, int id, Class<?> cls, List<View> out) {
        if (view.getId() == id || cls.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, cls, out);
            }
        }
        return out;
    }

    @Test
    public void aSessionOnTheIndoorMapShowsItsDeepMapSectionAndOthersTheirVenueMap() throws Exception {
        // the session pages get a map section, and Room 101 (venue 3) is on the indoor map only
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, header_title, sort_order) VALUES (10, 'e', 'venue_map', 'Map', 5)");
        server.getService().publish("ces.sqlite", "DELETE FROM venue_map_region_links WHERE venue = 3 AND map_region = 1");
        AppRunner app = AppRunner.start();
        // session 2 is in Room 101, session 1 in Hall A (first on the campus map); the indoor map shows once it is loaded
        View room = app.open("/event?serial=2").getWindow().getDecorView();
        app.waitFor(() -> views(room, 0, MapView.class, new ArrayList<>()).stream().anyMatch(View::isShown));
        assertTrue(views(app.open("/event?serial=1").getWindow().getDecorView(), 0, MapView.class, new ArrayList<>()).isEmpty());
    }

    @Test
    public void ofASessionsTimesOnlyTheFirstKeepsRegistrationOpen() throws Exception {
        // the session pages list the session's times; the audio showcase runs twice, each with registration
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, header_title, sort_order) VALUES (11, 'e', 'schedule', 'Times', 5)");
        server.getService().publish("ces.sqlite", "UPDATE event SET group_event = 'audio', registration_requirement = 1 WHERE serial IN (3, 8)");
        AppRunner app = AppRunner.start();
        List<View> rows = views(app.open("/event?serial=3").getWindow().getDecorView(), R.id.event_registration, Void.class, new ArrayList<>());
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).isEnabled());
        assertFalse(rows.get(1).isEnabled());
    }

    @Test
    public void aSessionsTimesLeaveOutARestrictedSessionOfItsGroup() throws Exception {
        // the robots panel, the drone race and the reception (for attendees who may see the attendee list) run as one group
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, header_title, sort_order) VALUES (11, 'e', 'schedule', 'Times', 5)");
        server.getService().publish("ces.sqlite", "UPDATE event SET group_event = 'evening', registration_requirement = 1 WHERE serial IN (5, 6, 9)");
        AppRunner app = AppRunner.start();
        app.waitFor(() -> com.selbero.azimov.model.Prefs.getDefault().getBoolean("pref_has_run_restrictions_full", false));
        View page = app.open("/event?serial=5").getWindow().getDecorView();
        assertEquals(2, views(page, R.id.event_registration, Void.class, new ArrayList<>()).size());
    }

    @Test
    public void theLongHeaderShowsTheSubtitleOfASessionWithoutACategory() throws Exception {
        // the session pages get the long header; the drone race (session 9) has no category
        server.getService().publish("ces.sqlite", "UPDATE details_display SET style = 'header_longbreathed_title_and_category' WHERE serial = 1");
        AppRunner app = AppRunner.start();
        app.open("/event?serial=9");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Drone Racing", "Demo")));
    }
}
