/*
 * Fetches the featured event catalog once for any number of concurrent callers. Each fetch
 * registers an emitter, only a caller that finds no request in flight starts one, and the result
 * is fanned out to all waiting emitters. A successful non-empty response is cached as the feed and
 * its cache interval recorded before subscribers are told, so they can read fresh data right away.
 * After each response the request slot is cleared, so the next fetch starts a new request.
 */
package com.pritelor.multievent.data;

import android.content.Context;

import com.pritelor.multievent.MEGConfig;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.MultiEventCatalogUtil;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.Util;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

class EventApi implements OnStringListener {

    private final Context context;
    private final String apiKey;
    private final MEGConfig config;
    private final CacheRecordTable cacheRecordTable;

    // shared state
    private final HashSet<MaybeEmitter<Boolean>> emitters = new HashSet<>();
    /**
     * Non-null while a request is in flight; subscribe starts a new request only when this is
     * null.
     */
    private ApiRequest apiRequest;

    private ApiRequest createApiRequest() {
        return XomoAPI.getFeaturedCategoryRequest(apiKey);
    }

    EventApi(Context context, MEGConfig config, CacheRecordTable cacheRecordTable) {
        this.context = context;
        this.apiKey = Model.getAppCode(context);
        this.config = config;
        this.cacheRecordTable = cacheRecordTable;
    }

    Maybe<Boolean> fetch() {
        // After 30 seconds without a result the Maybe fails with a timeout and its emitter is
        // disposed, so when the result arrives later onSuccess is skipped for that emitter.
        return Maybe.create((MaybeEmitter<Boolean> emitter) -> {
            subscribe(emitter);
        }).timeout(30, TimeUnit.SECONDS);
    }

    String getRequestKey() {
        return createApiRequest().getUrl();
    }

    private void subscribe(MaybeEmitter<Boolean> emitter) {
        synchronized (emitters) {
            emitters.add(emitter);
        }

        if (apiRequest == null) {
            ApiRequest request = createApiRequest();
            request.setListener(this);
            apiRequest = request;
            apiRequest.execute();
        }
    }

    @Override
    public synchronized void onStringResult(boolean succeeded, String data, boolean fromCache) {
        // cache multi-event json feed
        if (succeeded && Util.isNotEmpty(data)) {
            MultiEventCatalogUtil.cacheFeed(context, data);

            // update the time-out for the list of events
            long cacheTimeOutSeconds = TimeUnit.MILLISECONDS.toSeconds(config.getCacheTimeoutMillis());
            cacheRecordTable.putInterval(getRequestKey(), cacheTimeOutSeconds);
        }

        synchronized (emitters) {
            for (MaybeEmitter<Boolean> emitter : emitters) {
                if (emitter.isDisposed() == false) {
                    emitter.onSuccess(succeeded);
                }

                emitter.onComplete();
            }

            emitters.clear();
        }

        apiRequest = null;
    }

}
