package com.pritelor.analytics2.domain

import io.reactivex.ObservableOperator
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.observers.QueueDrainObserver
import io.reactivex.internal.queue.MpscLinkedQueue
import io.reactivex.internal.util.QueueDrainHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * A timed operator [ObservableOperator] that buffers items from the upstream and discards
 * the buffered items if the given [sequence] is found. This operator buffers only until [sequence]
 * is found or timeout occurs; on timeout the buffered data is published.
 */
internal class DiscardSequenceBufferTimed<T : Any>(private val timeout: Long,
                                             private val timeUnit: TimeUnit,
                                             private val sequence: List<T>,
                                             private val scheduler: Scheduler = Schedulers.computation())
    : ObservableOperator<T, T> {

    /**
     * Operator call for the source.
     *
     * @param observer The core for actual downstream consumption.
     * @return The downstream consumer which receives the values from the upstream Observable.
     */
    override fun apply(observer: Observer<in T>): Observer<in T> {
        // Each subscription gets its own worker, which disposeTimer() releases on dispose,
        // completion or error.
        val worker = scheduler.createWorker()
        return DiscardSequenceBufferTimedObserver(observer, timeout, timeUnit, sequence, worker)
    }

    private class DiscardSequenceBufferTimedObserver<T : Any>(actual: Observer<in T>,
                                                        private val timeout: Long,
                                                        private val unit: TimeUnit,
                                                        private val sequence: List<T>,
                                                        private val worker: Scheduler.Worker)
        : QueueDrainObserver<T, T, T>(actual, MpscLinkedQueue<T>()), Disposable, Runnable {

        private var buffer: ArrayList<T>? = null
        private var upstream: Disposable? = null
        private var timer: Disposable? = null

        override fun accept(observer: Observer<in T>, v: T) {
            observer.onNext(v)
        }

        override fun dispose() {
            if (!cancelled) {
                cancelled = true
                upstream?.dispose()
                disposeTimer()

                synchronized(this) {
                    buffer = null
                }
            }
        }

        private fun disposeTimer() {
            timer?.dispose()
            worker.dispose()
        }

        override fun isDisposed(): Boolean {
            return cancelled
        }

        override fun onComplete() {
            if (done) {
                return
            }

            done = true
            disposeTimer()

            // We have not met complete sequence, so publish data to consumer.
            val targetBuffer: List<T>?
            synchronized(this) {
                targetBuffer = buffer
                buffer = null
            }

            // On completion a partial match is emitted rather than discarded.
            targetBuffer?.forEach { queue.offer(it) }

            if (enter()) {
                QueueDrainHelper.drainLoop(queue, downstream, false, this, this)
            }
        }

        override fun onError(throwable: Throwable) {
            if (done) {
                // Only one terminal event may be delivered, so a later error goes to the global
                // RxJavaPlugins handler.
                RxJavaPlugins.onError(throwable)
                return
            }

            done = true

            // Buffered values are not emitted when an error arrives.
            downstream.onError(throwable)
            disposeTimer()
        }

        override fun onNext(value: T) {
            if (done) {
                return
            }

            // Each new value cancels the pending timeout, so it is measured from the last buffered
            // value.
            timer?.dispose()

            // The buffer is shared with run() on the worker thread and with dispose(). Each reader
            // takes it and nulls it under this lock, so a buffered item is handed on by one path
            // only.
            synchronized(this) {

                // Get or create buffer
                val localBuffer = buffer ?: ArrayList()

                // Add value
                localBuffer.add(value)

                // Set buffer to null (if we find sequence we discard data)
                buffer = null

                val localBufferLastIndex = localBuffer.lastIndex

                // The buffer only grows while each new value matches the sequence at the same
                // index, so earlier items are already known to match. With sequence [A, B]: A is
                // held and a timeout starts, then B completes the match and neither is emitted. A
                // then C emits A and C together. A then the timeout emits A alone. A value that
                // breaks a match is emitted with the buffer and does not start a new match. An
                // empty sequence emits every value at once.
                if (localBuffer.size < sequence.size && localBuffer[localBufferLastIndex] == sequence[localBufferLastIndex]) {
                    // The buffered values match the start of the sequence but
                    // we have not met the full sequence yet,
                    // so we need to continue collect values
                    // and wait for timeout

                    // Save buffer
                    buffer = localBuffer

                    // Set timeout
                    timer = worker.schedule(this, timeout, unit)
                } else if (localBuffer.size == sequence.size && localBuffer[localBufferLastIndex] == sequence[localBufferLastIndex]) {
                    // We found the sequence to discard, so publish nothing
                } else {
                    // We have a valid sequence, so publish sequence to consumer

                    for (item in localBuffer) {
                        fastPathOrderedEmit(item, false, this)
                    }
                }
            }
        }

        override fun onSubscribe(subscriber: Disposable) {
            // A second onSubscribe is disposed and reported instead of replacing the upstream.
            if (DisposableHelper.validate(upstream, subscriber)) {
                upstream = subscriber
                downstream.onSubscribe(this)
            }
        }

        override fun run() {
            // A timeout that fires after dispose or completion emits nothing.
            if (cancelled || done) {
                return
            }

            // We have not met complete sequence, so publish data to consumer.
            val targetBuffer: List<T>?
            synchronized(this) {
                targetBuffer = buffer
                buffer = null
            }

            targetBuffer?.let { items ->
                for (item in items) {
                    fastPathOrderedEmit(item, false, this)
                }
            }
        }
    }
}
