/*
 * Builds a Flowable anew for each subscriber through defer, with BUFFER holding emissions that
 * downstream has not yet requested.
 */
package com.pritelor.library.feature.surveys.util

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter

fun <T> createFlowable(source: (FlowableEmitter<T>) -> Unit): Flowable<T> {
  return Flowable.defer { Flowable.create(source, BackpressureStrategy.BUFFER) }
}
