/*
 * Keeps a thread-safe registry of BotApiService instances by id and forwards each query to the
 * service registered under that id.
 */
package com.pritelor.library.feature.bot.data;

import io.reactivex.Flowable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GenericBotApiServiceManager implements BotApiServiceManager {

    /**
     * ConcurrentHashMap rejects null keys, so a null id throws NullPointerException directly
     * rather than as a Flowable error.
     */
    private final Map<String, BotApiService> services = new ConcurrentHashMap<>();

    @Override
    public void registerService(final String serviceId, final BotApiService service) {
        // A null service is ignored; registering an id again replaces the earlier service.
        if (service != null) {
            this.services.put(serviceId, service);
        }
    }

    public BotApiService getService(final String id) {
        return this.services.get(id);
    }

    @Override
    public Flowable<BotApiServiceResponse> query(final String serviceId, final BotQuery request) {
        final BotApiService apiService = getService(serviceId);
        // The lookup comes first, so an unknown id errors even when request is null.
        if(apiService == null) {
            return Flowable.error(new IllegalArgumentException("No Bot service registered with name: " + serviceId));
        } else if(request == null) {
            return Flowable.empty();
        } else {
            return apiService.query(request);
        }
    }
}
