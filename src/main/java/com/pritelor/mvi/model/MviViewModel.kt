package com.pritelor.mvi.model

import androidx.lifecycle.ViewModel

import com.pritelor.mvi.intent.MviIntent

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * A model/view model with the concepts of Model-View-Intent (MVI).
 *
 * @param I the intent (i.e. incoming events/actions).
 * @param S the state (i.e. view model).
 * @param PS the partial state (i.e. data changes for reduction).
 */
abstract class MviViewModel<I: MviIntent, S: MviState, PS: MviPartialState<S>>
    : ViewModel() {

    /**
     * Component that receive all intents.
     */
    protected open val intentSubject: BehaviorSubject<I> =
            BehaviorSubject.create()

    private val disposables = CompositeDisposable()

    /**
     * Component that receives the states.
     */
    val state: BehaviorSubject<S> by lazy {
        // The initial intent runs before any dispatched one. Of the intents dispatched before
        // state is first read, only the latest reaches mapIntent, replayed by intentSubject.
        val observable = intentSubject.startWith(getInitialIntent())
        val stateSubject = BehaviorSubject.create<S>()
        // flatMap lets partial states from different intents interleave; scan emits
        // getInitialState() first, then one reduced state per partial state.
        observable
                .flatMap { mapIntent(it) }
                .scan(getInitialState(),
                        BiFunction<S, PS, S> { previousState, currentState ->
                            currentState.reduce(previousState)
                        })
                // emit off the main thread
                .subscribeOn(Schedulers.io())
                .subscribe({ stateSubject.onNext(it) },
                        { stateSubject.onError(it) },
                        { stateSubject.onComplete() })
                .also { disposables.add(it) }
        // Late subscribers get the latest state replayed by this subject.
        stateSubject
    }

    /**
     * Allow intent to be dispatched.
     *
     * @param intent the incoming intent.
     */
    fun dispatchIntent(intent: I) {
        intentSubject.onNext(intent)
    }

    /**
     * Maps an incoming intent to the partial states that it produces.
     */
    protected abstract fun mapIntent(intent: I) : Observable<PS>

    /**
     * Returns the initial intent when the view model becomes alive.
     */
    protected abstract fun getInitialIntent() : I

    /**
     * Returns the initial state that should be emitted by this instance.
     */
    protected abstract fun getInitialState() : S

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
