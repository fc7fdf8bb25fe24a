package com.selbero.instagram;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.MathUtil;
import com.selbero.instagram.connect.InstagramThumbnailsConnect;
import com.selbero.instagram.model.GalleryPhoto;
import com.selbero.instagram.model.PhotosCache;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The Instagram hashtag gallery of an event with hashtag "ces", its pages already in the app's cache. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InstagramTest {

    /** The first page's address that the app builds for the hashtag (no client id, no user token). */
    private static final String FIRST_PAGE = "https://api.instagram.com/v1/tags/ces/media/recent?count=20&client_id=";

    @Rule public final ServerRule server = new ServerRule();

    /** "Load More" on the preview grid shows the next page. */
    @Test
    public void loadMoreShowsTheNextPage() throws Exception {
        AppRunner app = start();
        cache(FIRST_PAGE, 1, "page2");
        cache("page2", 2, "page3");
        app.open("/gallery_instagram");
        GridView grid = app.top().findViewById(R.id.instagram_preview_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        ArrayList<View> loadMore = new ArrayList<>();
        app.top().getWindow().getDecorView().findViewsWithText(loadMore, "Load More", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        app.click(loadMore.get(0));
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** A next page that comes back empty leaves the home tile's thumbnails on the page they show. */
    @Test
    public void anEmptyNextPageKeepsTheThumbnailsOfThePageShown() throws Exception {
        start();
        HttpServer instagram = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        instagram.createContext("/", exchange -> {
            byte[] page = "{\"data\": []}".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        instagram.start();
        try {
            cache(FIRST_PAGE, 1, "http://127.0.0.1:" + instagram.getAddress().getPort() + "/page2");
            List<Integer> shown = new ArrayList<>();
            InstagramThumbnailsConnect.getInstance(RuntimeEnvironment.getApplication(), Runnable::run)
                    .requestNextThumb((url, position) -> shown.add(position));
            assertEquals(Collections.singletonList(0), shown);
        } finally {
            instagram.stop(0);
        }
    }

    private AppRunner start() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES ('API_instagram_hashtag', 'ces', NULL)");
        return AppRunner.start();
    }

    /** Puts a page of that many photos, with its next page's address, in the app's cache as the gallery saves one. */
    private static void cache(String url, int photos, String next) throws Exception {
        ArrayList<GalleryPhoto> page = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            page.add(new GalleryPhoto("Booth " + i, "jo", "thumb" + i, "low" + i, "full" + i, 0, 0L));
        }
        File file = new File(Model.getCacheDirPath(RuntimeEnvironment.getApplication()), MathUtil.md5Hex(url));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new PhotosCache(page, next));
        }
    }
}
