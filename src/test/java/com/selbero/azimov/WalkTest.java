package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * From the main screen, every drawer item and every path that Nav.registerAll and the
 * screen components register opens its screen (its fragment in the master frame, or its activity).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowAppWebView.class)
public class WalkTest {

    /** Registered names with no Android screen: iOS screen names, a beacon module this app leaves out, a bare link target. */
    private static final Set<String> NO_SCREEN = Set.of("/data_sets", "/intro", "/meridian_map", "/action_link",
            // the tags of the attendee list, which comes with a signed-in attendee
            "/tags_list",
            // the logout question, a dialog over the screen
            "/logout_dialog",
            // the terms screen closes at once when the terms are agreed, as the start did
            "/terms_of_service");

    /** A path whose handler hands on to another screen (the emergency call link shows the safety tips) */
    private static final Map<String, String> HANDED_ON = Map.of(
            "/zensarix_emergency_call", "com.galnevel.ces.zensarix.TipListViewFragment");

    /** What a path needs to name the thing it shows, as the app's links give it. */
    private static final Map<String, String> QUERY = Map.ofEntries(
            Map.entry("/event", "?serial=1"), Map.entry("/agenda_item", "?serial=1&obj_types=e"), Map.entry("/detail", "?serial=1&obj_types=e"),
            Map.entry("/meeting", "?serial=1"), Map.entry("/attendee", "?serial=1001"), Map.entry("/index", "?serial=1"),
            Map.entry("/venue", "?serial=1"), Map.entry("/friend", "?serial=1"),
            Map.entry("/html", "?target_url=file:///android_asset/terms_of_service/index.html"),
            Map.entry("/video", "?target_url=http://127.0.0.1:8080/intro.mp4"),
            Map.entry("/interstitial_video", "?interstitial_fg_url=http://127.0.0.1:8080/intro.mp4"),
            Map.entry("/view_image", "?image_url=http://127.0.0.1:8080/picture.png"),
            Map.entry("/zoom_image", "?image_url=http://127.0.0.1:8080/picture.png"));

    @Rule
    public final ServerRule server = new ServerRule();

    @After
    public void stopServer() {
        server.stop();
        com.selbero.azimov.model.PrefsGlobal.reset();
    }

    @Test
    public void everyDrawerItemAndPathOpensItsScreen() throws Exception {
        AppRunner app = AppRunner.start();
        BusProvider.register(this);
        List<String> failed = new ArrayList<>();

        app.openDrawer();
        List<View> items = drawerItems(app);
        assertEquals(12, items.size());
        for (int i = 0; i < items.size(); i++) {
            app.openDrawer();
            View item = drawerItems(app).get(i);
            String title = String.valueOf(AppRunner.texts(item));
            opened = null;
            app.click(item);
            check(app, title, opened == null ? null : opened.getClassName(), failed);
        }

        Field field = Nav.class.getDeclaredField("navsByPath");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Nav> navs = new TreeMap<>((Map<String, Nav>) field.get(null));
        for (String path : navs.keySet()) {
            if (!NO_SCREEN.contains(path)) {
                try {
                    opened = null;
                    app.open(path + QUERY.getOrDefault(path, ""));
                    check(app, path, HANDED_ON.getOrDefault(path, opened == null ? null : opened.getClassName()), failed);
                } catch (RuntimeException e) {
                    throw new AssertionError(path + " crashed", e);
                }
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }

    /** The last path the app opened (a menu item or link posts it on the bus) */
    private Nav opened;

    @Subscribe
    public void onReplaceInfo(ReplaceInfo info) {
        opened = info.getNav();
    }

    private static void check(AppRunner app, String what, String expected, List<String> failed) throws Exception {
        // the screen shown is the one the opened path names (some open after a moment)
        for (int i = 0; i < 10 && !app.shown().getClass().getName().equals(expected); i++) {
            app.runUntilQuiet();
        }
        String shown = app.shown().getClass().getName();
        if (!shown.equals(expected)) {
            failed.add(what + " shows " + shown);
        }
    }

    private static List<View> drawerItems(AppRunner app) {
        List<View> items = new ArrayList<>();
        for (int id : new int[]{R.id.rv_menu_items, R.id.rv_pinned_menu_items}) {
            ViewGroup list = app.top().findViewById(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).isClickable()) {
                    items.add(list.getChildAt(i));
                }
            }
        }
        return items;
    }
}
