package com.pritelor.mvi.model

/**
 * previousState is nullable by signature; MviViewModel always seeds reduction with
 * getInitialState().
 */
abstract class MviPartialState<S> {

    /**
     * Returns a new state of the application.
     *
     * @param previousState the previous state.
     */
    abstract fun reduce(previousState: S): S
}
