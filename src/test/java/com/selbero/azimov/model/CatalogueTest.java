/*
 * Checks that the featured-category feed fetched from the test server, once handed to the
 * catalogue cache helpers, can be read back from the cache tables as event titles, featured flags
 * and category titles. The request's listener completes a future that the test waits on. Both
 * cache calls then read that same response.
 */
package com.selbero.azimov.model;

import static com.selbero.azimov.services.AccountTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.services.ApiRequest;
import java.util.concurrent.CompletableFuture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The app's event catalogue (multi-event picker) as the picker fetches and keeps it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CatalogueTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The catalogue's events, the featured one marked, and its categories are kept for the picker. */
    @Test
    public void catalogueIsFetchedAndKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CompletableFuture<String> feed = new CompletableFuture<>();
        ApiRequest request = XomoAPI.getFeaturedCategoryRequest(Model.getAppCode(context));
        // A failed request completes the future with null, so the future never stays pending when
        // the fetch fails.
        request.setListener((OnStringListener) (success, response, ignored) -> feed.complete(success ? response : null));
        request.execute();
        idleUntil(feed::isDone);

        // join returns the completed value, which is either the response or null after a failed
        // fetch.
        MultiEventCatalogUtil.refreshCategoryListCache(context, feed.join());
        MultiEventCatalogUtil.cacheFeed(context, feed.join());
        assertEquals("Design Week 2027", CachePidTable.getInstance(context).getStringFromPid("dsgn", "title"));
        // Of the two events looked up by code, only "ces" is marked featured.
        assertTrue(CachePidTable.getInstance(context).isFeatured("ces"));
        assertFalse(CachePidTable.getInstance(context).isFeatured("dsgn"));
        assertEquals("Technology", CachePidCategoryTable.getInstance(context).getCategoryTitle(1));
    }
}
