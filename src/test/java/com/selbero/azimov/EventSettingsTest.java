package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.INFO;
import com.selbero.azimov.fragments.WebView_Fragment;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.view.AdGallery;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * What the event's settings (published by the content team, reaching the app at its start) change: the
 * whole-database download, the sponsor interstitial, voting stars, a sponsor banner, the typed settings lookup and the server's endpoint addresses.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowAppWebView.class)
public class EventSettingsTest {

    @Rule public final ServerRule server = new ServerRule();

    private void publish(String... settings) {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < settings.length; i += 2) {
            sql.append(sql.length() == 0 ? "INSERT OR REPLACE INTO settings_kv VALUES " : ", ")
                    .append("('").append(settings[i]).append("', '").append(settings[i + 1]).append("', NULL)");
        }
        server.getService().publish("ces.sqlite", sql.toString());
    }

    /** With a sponsor interstitial in the event's settings, the next start shows it (and notes when) before the main screen. */
    @Test
    public void interstitialShowsAtStart() throws Exception {
        publish("INFO_interstitial_enabled", "1", "INFO_interstitial_timeout_seconds", "1");
        AppRunner app = AppRunner.start();
        app.waitFor(INFO::isInterstitialEnabled);
        assertEquals(0L, Prefs.getDefault().getLong("PREF_interstitial_last_shown", 0L));
        AppRunner.start();
        assertTrue(Prefs.getDefault().getLong("PREF_interstitial_last_shown", 0L) > 0);
    }

    /** With voting on, an exhibitor's star is a vote: a second vote in the same category is refused with a message. */
    @Test
    public void oneVotePerCategory() throws Exception {
        publish("CONFIG_voting_enabled", "1");
        server.getService().publish("ces.sqlite", "UPDATE event_type SET details_display_type = 'et_voting' WHERE serial IN (4, 5)");
        AppRunner app = AppRunner.start();
        app.open("/indexes?category=2");
        app.click(starOf(app, "Northwind Audio"));
        app.click(starOf(app, "Bluefin Robotics"));
        assertTrue(IndexFavorites.isFavorite(app.top(), 4));
        assertFalse(IndexFavorites.isFavorite(app.top(), 5));
        assertTrue(app.texts().toString(), app.texts().contains("You already voted in this category, please unselect your vote before."));
    }

    /** With the favourites' tab in the meetings style, the last session unstarred on it leaves it. */
    @Test
    public void lastSessionUnstarredLeavesTheMeetingsTab() throws Exception {
        publish("CONFIG_fav_tabs", "[{\"tab_name\":\"Agenda\",\"type\":\"e\",\"sql_table\":\"event\",\"style\":\"meeting\"}]");
        AppRunner app = AppRunner.start();
        app.open("/schedule");
        app.click(starOf(app, "Drone Racing"));
        app.open("/favorites");
        app.waitFor(() -> app.texts().contains("Drone Racing"));
        app.click(starOf(app, "Drone Racing"));
        app.waitFor(() -> !app.texts().contains("Drone Racing"));
    }

    /** With ranked stars named by rank, a venue starred on the discover wall shows the theme's first-rank discover star. */
    @Test
    public void rankedStarsTakeTheThemesStarOfTheirRank() throws Exception {
        publish("CONFIG_favorite_degree_max", "3", "CONFIG_favorite_icon_name_with_rank", "1");
        server.getService().publish("ces.sqlite", "INSERT INTO theme VALUES ('btn_discover_favorite_1', 'color', '#123456', NULL, 'all', 'pre-main')");
        AppRunner app = AppRunner.start();
        app.open("/discover");
        View star = starOf(app, "Hall A");
        app.click(star);
        Drawable icon = ((ImageView) star.findViewById(R.id.img_fav)).getDrawable();
        assertTrue(String.valueOf(icon), icon instanceof ColorDrawable && ((ColorDrawable) icon).getColor() == 0xFF123456);
    }

    /** The star of the list row that shows the text. */
    public static View starOf(AppRunner app, String text) {
        View row = app.top().getWindow().getDecorView();
        while (!(row instanceof TextView && text.contentEquals(((TextView) row).getText()))) {
            row = find(row, text);
        }
        while (row.findViewById(R.id.favorite) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.favorite);
    }

    private static View find(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (AppRunner.texts(child).contains(text)) {
                return child;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** A sponsor banner published for the venue list shows above the list; pressing it opens the sponsor's page. */
    @Test
    public void sponsorBannerAboveTheVenueList() throws Exception {
        uploadBanner();
        server.getService().publish("ces.sqlite", "INSERT INTO advertising_banners (serial, text, sponsor, link_url, picture_url, ad_type) VALUES (1, "
                + "'Hear the difference', 'Northwind Audio', 'http://127.0.0.1:8080/northwind', 'http://127.0.0.1:8080/images/banner.png', 'banner')");
        server.getService().publish("ces.sqlite", "INSERT INTO advertising_links VALUES (1, 'venues', 1)");
        AppRunner app = AppRunner.start();
        app.waitFor(() -> Database.getDatabase().queryInteger("advertising_links", "COUNT(*)", null, null, null, null, null, 0) == 1);
        app.open("/venues");
        AdGallery banner = find(app.top().getWindow().getDecorView(), AdGallery.class);
        app.waitFor(() -> banner.getChildCount() > 0);
        app.click(banner.getChildAt(0));
        assertTrue(app.shown() instanceof WebView_Fragment);
        WebView page = find(app.top().getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1:8080/northwind", shadowOf(page).getLastLoadedUrl());
    }

    /** A sponsor gallery whose first picture arrives while it is off the screen stays on that picture: it asks for no next banner. */
    @Test
    public void bannerGalleryOffTheScreenDoesNotFlip() throws Exception {
        AppRunner app = AppRunner.start();
        List<FileCache.ListenerBitmap> asked = new ArrayList<>();
        new AdGallery((Fragment) app.shown(), List.of(banner(asked), banner(asked)), 10);
        asked.get(0).onBitmapLoaded("banner", Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888), false);
        Thread.sleep(200);
        app.runUntilQuiet();
        assertEquals(1, asked.size());
    }

    /** A banner whose picture requests are kept in asked. */
    private static IBanner banner(List<FileCache.ListenerBitmap> asked) {
        return new IBanner() {
            @Override public long getSerial() { return 1; }
            @Override public String getLinkUrl() { return null; }
            @Override public void loadImage(Context context, boolean isTablet, boolean isLandscape, FileCache.ListenerBitmap listener) { asked.add(listener); }
            @Override public String name() { return "Northwind Audio"; }
        };
    }

    /** The sponsor's banner picture, uploaded to the server's images. */
    public static void uploadBanner() throws Exception {
        BufferedImage picture = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:8080/images/").openConnection();
        upload.setRequestMethod("POST");
        upload.setRequestProperty("X-UUID", "banner");
        upload.setDoOutput(true);
        upload.getOutputStream().write(png.toByteArray());
        assertEquals(200, upload.getResponseCode());
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An Android-only setting wins over the shared one, the event's value over the app's resource, the default comes last. */
    @Test
    public void settingsLookUpTheirSourcesInOrder() throws Exception {
        publish("ANDROID_event_name", "Sample Show (Android)", "SEMANTICS_details_friend_schedule_empty_message", "No schedules shared yet");
        AppRunner.start();
        assertEquals("Sample Show (Android)", Settings.getStringOrDefault("event_name", null));
        assertEquals("No schedules shared yet", Settings.getStringFromResource("SEMANTICS_details_friend_schedule_empty_message",
                R.string.SEMANTICS_details_friend_schedule_empty_message));
        assertEquals("file:///android_asset/terms_of_service/index.html", Settings.getString("terms_of_service_more_info_uri"));
        assertEquals("none", Settings.getStringOrDefault("no_such_setting", "none"));
        assertTrue(Settings.getBoolean("CONFIG_has_note_sync", false));
        assertEquals(Integer.valueOf(7), Settings.getInteger("no_such_number", 7));
    }

    /** An endpoint's address is the server's base and its path with the event's code, unless the event's settings give its own; a switch setting turns it off. */
    @Test
    public void endpointAddressesFollowTheEventsSettings() throws Exception {
        publish("API_url_note_sync", "http://127.0.0.1:8080/v9/notes/{:pid:}/", "CONFIG_has_feedback_sync", "0");
        AppRunner.start();
        assertEquals("http://127.0.0.1:8080/v3/events/ces/request-magic-link/?lang=en", EbApiEndpoint.magic_link.getUrl());
        assertEquals("http://127.0.0.1:8080/v9/notes/ces/?lang=en", EbApiEndpoint.note_sync.getUrl());
        assertTrue(EbApiEndpoint.note_sync.isEnabled());
        assertFalse(EbApiEndpoint.feedback_sync.isEnabled());
    }
}
