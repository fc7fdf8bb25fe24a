package com.dorralio.livesafesdk.common;

/**
 * Callback of the SDK's asynchronous calls: one value on success or failure.
 */
public interface Result<T> {
    void call(T t);
}
