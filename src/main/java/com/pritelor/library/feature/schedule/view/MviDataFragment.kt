package com.pritelor.library.feature.schedule.view

import android.os.Bundle
import android.view.View
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.library.feature.schedule.view.state.MviDataState
import com.pritelor.mvi.intent.MviIntent
import com.pritelor.mvi.model.MviPartialState
import com.pritelor.mvi.model.MviViewModel
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 *
 * The base class for all Schedule fragments leveraging MVI.
 *
 */
abstract class MviDataFragment<VM, I : MviIntent, S : MviDataState<VM>, PS : MviPartialState<S>> : AzimovFragmentImpl(), IMvpView {

    /**
     * The view that is shown for empty, loading and error states
     */
    protected open lateinit var emptyView : EmptyView

    /**
     * Disposables to keep track of
     */
    protected open val disposables = CompositeDisposable()

    /**
     *
     * Creates the [EmptyView] to show on top of the list
     *
     * @param view the root view of the fragment
     *
     */
    abstract fun createEmptyView(view: View) : EmptyView

    /**
     *
     * Gets the MviViewModel.
     *
     * @return the view model
     *
     */
    abstract val viewModel: MviViewModel<I, S, PS>

    /**
     *
     * Renders the error of the MVI Loop
     *
     * @param throwable the [Throwable] that originated the error
     *
     */
    protected open fun renderError(throwable : Throwable?) {
        // Reached both from viewState.error and from an error in the state stream itself, which
        // ends that subscription until the next onStart.
        emptyView.setState(-1)
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Renders the data in the view state
     *
     * @param viewState the view state to be rendered
     */
    protected abstract fun renderData(viewState: S)

    /**
     *

     * Shows the empty state
     *
     */
    protected open fun showEmptyState() {
        emptyView.setState(0)
        emptyView.visibility = View.VISIBLE
    }

    /**
     *
     * Shows the loading state
     *
     */
    protected open fun showLoadingState() {
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
    }

    /**
     *
     * Method triggered when the Fragment starts
     *
     */
    override fun onStart() {
        super.onStart()

        // emptyView is assigned in onViewCreated, which runs before onStart, so rendering here
        // never meets an unset lateinit. State is observed on the main thread because rendering
        // touches views.
        disposables += viewModel
                .state
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                        onError = this::renderError,
                        onNext = {
                            renderState(it)
                        }
                )
    }

    /**
     *
     * Method triggered when the Fragment stops
     *
     */
    override fun onStop() {
        super.onStop()

        // clear(), not dispose(), keeps the container usable for the subscription added on the
        // next onStart, so state is observed only between onStart and onStop.
        disposables.clear()
    }

    /**
     *
     * Method triggered when the view has been created
     *
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Create the empty view
        emptyView = createEmptyView(view)
    }

    /**
     *
     * Method used to render the state to the screen
     *
     * @param viewState the view state to render
     *
     */
    protected open fun renderState(viewState: S) {
        // The order sets precedence: loading wins over an error, and an error wins over missing
        // data, so renderData only sees states with data and no error while not loading.
        when {
            viewState.isLoading -> showLoadingState()
            viewState.error != null -> renderError(viewState.error)
            viewState.data == null -> showEmptyState()
            else -> renderData(viewState)
        }
    }

    companion object
}
