/*
 * Turns checked-state changes of a list of compound buttons into a stream of (option id, checked)
 * pairs. Subscribing off the main thread ends at once with an error. Otherwise one Listener serves
 * both as the disposable given to the observer and as the change listener on every button, so
 * disposing it detaches all buttons together.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.os.Looper
import android.widget.CompoundButton
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposables

class SurveyMultiSelectCheckedChangeObservable(private val compoundButtons: List<CompoundButton>) : Observable<Pair<String, Boolean>>() {

    override fun subscribeActual(observer: Observer<in Pair<String, Boolean>>) {
        if (!ensureMainThread(observer)) {
            return
        }

        Listener(compoundButtons, observer).also { listener ->
            observer.onSubscribe(listener)
            compoundButtons.forEach { it.setOnCheckedChangeListener(listener) }
        }
    }

    private fun <T> ensureMainThread(observer: Observer<T>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The observer gets an empty disposable before onError, so it is told about its
            // subscription before it hears of the error.
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
            return false
        }
        return true
    }

    class Listener(private val compoundButtons: List<CompoundButton>, private val observer: Observer<in Pair<String, Boolean>>) : MainThreadDisposable(), CompoundButton.OnCheckedChangeListener {
        /**
         * RxAndroid runs onDispose on the main thread, where the button listeners may be touched.
         */
        override fun onDispose() {
            compoundButtons.forEach { it.setOnCheckedChangeListener(null) }
        }

        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {

            // Buttons with no tag, or a tag that is not a SurveyItemOptionViewModel, change state
            // without emitting, and no events are passed on after disposal.
            compoundButton.tag?.also { tag ->
                if (!isDisposed && tag is SurveyItemOptionViewModel) {
                    observer.onNext(tag.id to isChecked)
                }
            }

        }
    }
}
