/*
 * Provides null-safe error signalling for RxJava SingleEmitters. Each helper calls onError only
 * while the emitter has not been disposed.
 */
package com.pritelor.deepmaps

import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.data.MapRegion

import io.reactivex.SingleEmitter

/**
 * The three overloads differ only in their erased generic type. Each therefore needs its own
 * JvmName to avoid a JVM signature clash.
 */
@JvmName("onErrorIfNotDisposedResult")
fun SingleEmitter<DeepMapResult>.onErrorIfNotDisposed(throwable: Throwable) {
    if (!this.isDisposed) {
        this.onError(throwable)
    }
}

@JvmName("onErrorIfNotDisposedLong")
fun SingleEmitter<Long>.onErrorIfNotDisposed(throwable: Throwable) {
    if (!this.isDisposed) {
        this.onError(throwable)
    }
}

@JvmName("onErrorIfNotDisposedRegion")
fun SingleEmitter<MapRegion>.onErrorIfNotDisposed(throwable: Throwable) {
    if (!this.isDisposed) {
        this.onError(throwable)
    }
}
