/*
 * A retryWhen handler. Each error waits retryDelayMillis and then lets the source be resubscribed,
 * until the error count reaches maxRetries; at that point the error is passed on.
 */
package com.dorralio.livesafesdk.rest.helpers;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int DEFAULT_RETRIES = 3;
    private final int DEFAULT_DELAY = 2000;

    private final int maxRetries;
    private final int retryDelayMillis;
    /**
     * Lives on the instance and is never reset, so one instance counts errors across every
     * sequence it is applied to.
     */
    private int retryCount;

    public RetryWithDelay() {
        maxRetries = DEFAULT_RETRIES;
        retryDelayMillis = DEFAULT_DELAY;
        retryCount = 0;
    }

    public RetryWithDelay(final int maxRetries, final int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
        this.retryCount = 0;
    }

    @Override
    public Observable<?> call(final Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(final Throwable throwable) {
                // The pre-increment makes maxRetries the total number of tries. With the defaults,
                // errors one and two each wait 2000 ms and retry, and the third error ends the
                // sequence.
                if (++retryCount < maxRetries) {
                    // wait before resubscribing
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }

                return Observable.error(throwable);
            }
        });
    }
}
