/*
 * Turns user-driven progress changes on a discrete seek bar into an RxJava stream of integer
 * values. Each subscription creates a listener that is both the bar's progress callback and the
 * observer's disposable, so disposing the subscription detaches it from the bar. Subscribing off
 * the main thread sends the observer an error instead of attaching anything.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class DiscreteSeekBarObservable(private val seekBar: DiscreteSeekBar) : Observable<Int>() {

    override fun subscribeActual(observer: Observer<in Int>) {
        if (!checkMainThread(observer)) {
            return
        }
        // The observer gets its disposable before the listener is attached, so it can cancel
        // before any value arrives.
        val listener = Listener(seekBar, observer)
        observer.onSubscribe(listener)
        seekBar.setOnProgressChangeListener(listener)
    }

    private class Listener(private val seekBar: DiscreteSeekBar, private val observer: Observer<in Int>) : MainThreadDisposable(), DiscreteSeekBar.OnProgressChangeListener {

        override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {

            // Changes made in code rather than by the user are dropped, and nothing is emitted
            // after disposal.
            if (!isDisposed && fromUser) {
                observer.onNext(value)
            }
        }

        override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}

        override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}

        /**
         * Clearing the listener stops the bar from holding this observer once the subscription
         * ends.
         */
        override fun onDispose() {
            seekBar.setOnProgressChangeListener(null)
        }
    }

    companion object {

        /**
         * A false result tells subscribeActual to stop after the error has already been delivered.
         */
        private fun checkMainThread(observer: Observer<*>): Boolean {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                observer.onError(IllegalStateException(
                        "Expected to be called on the main thread but was " + Thread.currentThread().name))
                return false
            }
            return true
        }
    }
}
