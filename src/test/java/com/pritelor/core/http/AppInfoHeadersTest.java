/*
 * Starts a local HTTP server on a free port that records the request headers it receives and
 * answers 404. It then asks Glide's registry for the first model loader for a URL on that server
 * and runs that loader's fetcher directly. A latch waits for either callback, so the test goes on
 * whether the load succeeds or fails; the server is stopped in finally. The recorded headers are
 * then checked for the platform, event and app identity values.
 */
package com.pritelor.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The app's own HTTP client (its images go through it) stamps each request with the app's, device's and event's identity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppInfoHeadersTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void anImageRequestCarriesTheAppsIdentity() throws Exception {
        AppRunner app = AppRunner.start();
        // an image host on this machine that keeps the headers it receives
        AtomicReference<Headers> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port, and the real one is read back through
        // getAddress().getPort(). A backlog of 0 means the system default.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            // The AtomicReference hands the headers from the server's handler thread to the test
            // thread.
            received.set(exchange.getRequestHeaders());
            // Status 404 with length -1 sends no body. The fetch then fails, which still counts
            // down the latch.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        images.start();
        try {
            GlideUrl url = new GlideUrl("http://127.0.0.1:" + images.getAddress().getPort() + "/logo.png");
            // Takes the first loader registered for GlideUrl; the header checks below depend on it
            // being the app's client.
            ModelLoader<GlideUrl, ?> loader = Glide.get(app.top()).getRegistry().getModelLoaders(url).get(0);
            // A count of one: whichever callback runs first releases the wait.
            CountDownLatch done = new CountDownLatch(1);
            ((DataFetcher<Object>) loader.buildLoadData(url, 100, 100, new Options()).fetcher).loadData(Priority.NORMAL, new DataFetcher.DataCallback<Object>() {
                @Override
                public void onDataReady(Object data) {
                    done.countDown();
                }

                @Override
                public void onLoadFailed(Exception e) {
                    done.countDown();
                }
            });
            // await gives false, and the assertion fails, if neither callback arrives within 30
            // seconds.
            assertTrue(done.await(30, TimeUnit.SECONDS));
        } finally {
            // Stops with no delay, also when the fetch or the wait throws.
            images.stop(0);
        }
        // Read after the fetch has finished. A request that never reached the server leaves null
        // here, and the next line then throws.
        Headers headers = received.get();
        assertEquals("Android", headers.getFirst("X-EB-Platform"));
        assertEquals("ces", headers.getFirst("X-EB-PID"));
        assertEquals("ces", headers.getFirst("X-EB-event-code"));
        assertEquals("com.galnevel.ces", headers.getFirst("X-EB-AppID"));
        // the device's id (none under Robolectric) and the event database's version go too
        assertNotNull(headers.getFirst("X-EB-DeviceID"));
        assertNotNull(headers.getFirst("X-EB-Schedule"));
    }
}
