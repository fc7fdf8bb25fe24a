package com.pritelor.mvi.view

import android.annotation.SuppressLint

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * CAS adapter that controls a list of items rendered in a RecyclerView.
 */
abstract class MviListAdapter<VM: Any>: RecyclerView.Adapter<MviListViewHolder<VM>>() {

    /**
     * The list of items that this adapter shows.
     */
    private var items: List<VM> = listOf()

    /**
     * Counts calls to [updateItems], so that only the result of the latest call is applied.
     */
    private var updateGeneration = 0

    /**
     * Change the list of items within this adapter.
     *
     * @param items the new items.
     */
    protected open fun setItems(items: List<VM>) {
        // Only swaps the reference; callers must notify the adapter, as updateItems does after a
        // diff.
        this.items = items
    }

    /**
     * Returns a list of items on this adapter.
     */
    protected open fun getItems(): List<VM> {
        return items
    }


    override fun getItemCount(): Int {
        // Count and binding both go through getItems(), so an override of it changes both
        // together.
        return getItems().size
    }

    /**
     * Update the list items in background. The changes follow
     * the diff callback provided by [createDiffCallback].
     *
     * @param list the list of items to update to.
     */
    @SuppressLint("CheckResult")
    open fun updateItems(list: List<VM>) : Completable {
        // The old list is read at call time, so a second call made before the first result is
        // applied diffs from the same old list; only the latest call's result is applied.
        val generation = ++updateGeneration
        val updates = Observable.just(createDiffCallback(getItems(), list))
                .map { DiffUtil.calculateDiff(it) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .share()
        updates
                .subscribe { result ->
                    if (generation != updateGeneration) return@subscribe
                    // Apply the updates to the list while notifying the adapter.
                    setItems(list)
                    // Items must be replaced before dispatching, since the notified adapter reads
                    // getItems() when rebinding.
                    result.dispatchUpdatesTo(this)
                }
        return updates.ignoreElements()
    }

    override fun onBindViewHolder(holder: MviListViewHolder<VM>, position: Int) {
        holder.bind(getItems()[position])
    }

    /**
     * Create a diff callback with the given lists to detect changes efficiently.
     */
    protected abstract fun createDiffCallback(oldList: List<VM>, newList: List<VM>)
            : DiffUtil.Callback

    /**
     * Compares two data classes and checks for identity and equality for any changes.
     */
    abstract class DiffCallback<VM>(oldList: List<VM>,
                                    newList: List<VM>) : DiffUtil.Callback() {

        /**
         * Initializers see the constructor parameters; the open properties below default to these
         * values.
         */
        private val oldItems: List<VM> = oldList

        private val newItems: List<VM> = newList

        override fun getNewListSize(): Int = newList.size

        override fun getOldListSize(): Int = oldList.size

        /**
         * The list of new items.
         */
        protected open val newList: List<VM>
            get() = newItems

        /**
         * The list of old items.
         */
        protected open val oldList: List<VM>
            get() = oldItems

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Uses equals(), so data class items match when all their properties are equal.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return newList[newItemPosition]
        }
    }
}
