/*
 * Registers BotApiService instances under a key and runs a BotQuery against a named source,
 * streaming the responses.
 */
package com.pritelor.library.feature.bot.data;

import io.reactivex.Flowable;

public interface BotApiServiceManager {

    Flowable<BotApiServiceResponse> query(final String source, final BotQuery query);

    void registerService(final String key, final BotApiService service);

}
