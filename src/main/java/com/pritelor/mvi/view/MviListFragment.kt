package com.pritelor.mvi.view

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.mvi.intent.MviIntent
import com.pritelor.mvi.model.MviListState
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
 * CAS base class for a list fragment that includes all the core logic.
 */
abstract class MviListFragment<VM: Any, I: MviIntent, S: MviListState<VM>,
        PS : MviPartialState<S>> : AzimovFragmentImpl(), IMvpView {

    /**
     * Component that controls the scroll of the recycler view.
     */
    protected open lateinit var layoutManager: LinearLayoutManager

    /**
     * Adapter that controls the list items
     */
    protected open lateinit var listViewAdapter: MviListAdapter<VM>

    /**
     * The view that represents the empty state of the view.
     */
    protected open lateinit var emptyView: EmptyView

    /**
     * The recycler view to display the items.
     */
    protected open lateinit var recyclerView: RecyclerView

    /**
     * Temporary storage for disposables to destroy them at the right life-cycle time.
     */
    protected open val disposables = CompositeDisposable()

    /**
     * Render the success part of the [viewState].
     *
     * @param viewState the view state associated to the success of the data fetch.
     */
    protected open fun renderSuccess(viewState: S) {
        // Assign the items to the list and check when it
        // completes it's own layout.
        emptyView.setState(0)
        emptyView.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)
        // Read before the update, so the check in onComplete uses the value from before the new
        // items were applied.
        val layoutPosition = layoutManager.findFirstVisibleItemPosition()
        // Disposed in onStop, after which this completion handling no longer runs; an error
        // switches to the error state.
        disposables += listViewAdapter.updateItems(viewState.data)
                .subscribeBy(
                onError = {
                    showError()
                },
                onComplete = {
                    var position = viewState.position
                    if (position != null) {
                        // A position carried by the state is applied first, then the subclass
                        // scrolls.
                        layoutManager.scrollToPosition(position)
                        scrollToPosition()
                    }
                    if (viewState.position == null
                            && layoutPosition == 0) {
                        // Runs only when the state carries no position and the earlier reading was
                        // 0.
                        layoutManager.scrollToPosition(0)
                    }
                })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Requires onViewCreated to have run, since layoutManager is lateinit.
        savePosition(layoutManager.findFirstVisibleItemPosition())
    }

    /**
     * Subscribes on every start and is disposed in onStop; the state subject replays its latest
     * value, so each restart renders at once.
     */
    override fun onStart() {
        super.onStart()
        // start listening to events
        disposables += viewModel.state
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    render(state)
                }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the subscription made in onStart.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup recycler view
        layoutManager = object : LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        layoutManager.isSmoothScrollbarEnabled = true
        recyclerView = findRecyclerView(view)
        recyclerView.setLayoutManager(layoutManager)
        // listViewAdapter is lateinit and must be assigned by the subclass before this runs.
        recyclerView.setAdapter(listViewAdapter)
        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context,
                layoutManager.orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)
        // find the empty view
        emptyView = findEmptyView(view)
    }

    /**
     * Render the current [viewState] on the view.
     */
    protected open fun render(viewState: S) {
        // Order matters: loading wins over error, and error wins over a non-empty list; the last
        // branch always matches when reached.
        when {
            viewState.loading ->
                showLoading()

            // Show Error
            viewState.error != null ->
                showError()

            // Show Empty Screen
            viewState.data.isEmpty() ->
                showEmptyState()

            // Show the current list.
            viewState.data.isNotEmpty() -> {
                renderSuccess(viewState)
            }
        }
    }

    /**
     * Shows the empty state where the [emptyView] appears instead of the list.
     */
    protected open fun showEmptyState() {
        // Each of these state methods shows emptyView and hides recyclerView; renderSuccess does
        // the reverse.
        emptyView.setState(0)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    /**
     * Shows the error state where the [emptyView] appears with the error condition.
     */
    protected open fun showError() {
        emptyView.setState(-1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    /**
     * Shows the loading state where the [emptyView] appears with the loading state.
     */
    protected open fun showLoading() {
        emptyView.setState(1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    /**
     * Scroll to the latest position.
     */
    abstract fun scrollToPosition()

    /**
     * Save the provided [position] passed by the view fragment state.
     *
     * @param position the position in the list that should be saved.
     */
    abstract fun savePosition(position: Int)


    /**
     * The component that maintains the state of the list.
     */
    abstract val viewModel: MviViewModel<I, S, PS>

    /**
     * Returns the empty view to show the empty/error/loading state of the component.
     */
    abstract fun findEmptyView(view: View) : EmptyView

    /**
     * Locate the recycler view.
     */
    abstract fun findRecyclerView(view: View) : RecyclerView
}
