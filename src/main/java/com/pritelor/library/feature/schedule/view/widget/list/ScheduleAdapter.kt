/*
 * Backs a schedule list whose rows are built by factories picked from each item's runtime class.
 * updateItems sends each new list to one background actor and suspends until that actor has
 * applied it. The actor reads the current items on the main thread and computes the DiffUtil
 * result off it. It then sets the items and dispatches the changes back on the main thread. Rows
 * match by id, and temporal items supply their own change payloads for partial rebinding.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListViewHolder
import com.selbero.azimov.Controller
import io.reactivex.Completable
import java.util.LinkedList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.withContext

open class ScheduleAdapter(private val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
                           config: ScheduleConfig,
                           private val actionViewRecycler: ActionViewRecycler,
                           private val actionModelOnClick: ((ActionModel) -> Unit)?,
                           private val backgroundScope: CoroutineScope)
	: MviListAdapter<ScheduleViewModel>() {

	protected open val dateFormatter = ScheduleDateFormatter(Controller.getAppContext())

	protected class DiffRequest(val items: List<ScheduleViewModel>) {
		val completion = CompletableDeferred<Unit>()
	}

	/**
	 * The actor takes one message at a time, so each diff is computed against the list that the
	 * previous request left in place.
	 */
	protected open val diffChannel: SendChannel<DiffRequest> = backgroundScope.actor<DiffRequest> {
		for (message in channel) {
			val requests = LinkedList<DiffRequest>()
			// We keep the newest request so we skip to it
			// with minimum calculation
			requests.push(message)

			// LinkedList.push inserts at the head, so if A, B and C are queued, C ends up first; A
			// and B are never diffed but are still completed below.
			while (!channel.isEmpty) {
				val update: DiffRequest? = channel.tryReceive().getOrNull()

				if (update == null)
					break

				requests.push(update)
			}

			// The newest request is at the head of the deque
			val newRequest = requests.peek()

			if (newRequest == null)
				continue

			// Read the current items on the main thread
			val currentList = withContext(Dispatchers.Main) {
				getItems()
			}

			val diffCallback = createDiffCallback(currentList, newRequest.items)

			// So we do the long calculation here and then the main
			// thread part of this is just the updating of the current value
			val result = DiffUtil.calculateDiff(diffCallback)

			// Setting the items and dispatching the result run in one main-thread block, so the
			// adapter never reports positions that disagree with its list.
			withContext(Dispatchers.Main) {
				setItems(newRequest.items)

				result.dispatchUpdatesTo(this@ScheduleAdapter)
			}

			// Skipped requests are completed here as well, so their callers finish once the newest
			// list is shown.
			requests.forEach {
				// For all requests complete
				it.completion.complete(Unit)
			}
		}
	}

	override fun getItemViewType(position: Int): Int
	{
		val item = this.getItems()[position]
		val clazz = item::class
		// The view type comes from the item's class, so every class that appears in the list needs
		// an entry in the registry.
		return viewHolderFactoryRegistry.getViewType(clazz)
	}

	@Suppress("UNCHECKED_CAST")
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder<ScheduleViewModel>
	{
		return viewHolderFactoryRegistry.getFactory(viewType).createViewHolder(parent, dateFormatter,
				this.actionViewRecycler, this.actionModelOnClick, this.backgroundScope) as ScheduleViewHolder<ScheduleViewModel>
	}

	override fun onBindViewHolder(holder: MviListViewHolder<ScheduleViewModel>, position: Int, payloads: MutableList<Any>)
	{
		// A non-empty payload list means a partial update from getChangePayload; anything else
		// falls through to the base class.
		if (holder is ScheduleViewHolder<*> && payloads.isNotEmpty())
			@Suppress("UNCHECKED_CAST")
			(holder as? ScheduleViewHolder<ScheduleViewModel>)?.apply {
				this.bind(this@ScheduleAdapter.getItems()[position], payloads)
			}
		else
			super.onBindViewHolder(holder, position, payloads)
	}

	override fun onBindViewHolder(holder: MviListViewHolder<ScheduleViewModel>, position: Int)
	{
		holder.bind(this.getItems()[position])
	}

	override fun updateItems(list: List<ScheduleViewModel>): Completable
	{
		return rxCompletable {
			val request = DiffRequest(list)

			diffChannel.send(request)

			// onErrorComplete turns any failure in sending or awaiting into normal completion, so
			// subscribers never see an error.
			request.completion.await()
		}.onErrorComplete()
	}

	override fun createDiffCallback(oldList: List<ScheduleViewModel>, newList: List<ScheduleViewModel>): DiffUtil.Callback = DiffCallback(oldList, newList)

	protected open class DiffCallback(oldList: List<ScheduleViewModel>, newList: List<ScheduleViewModel>)
		: MviListAdapter.DiffCallback<ScheduleViewModel>(oldList, newList)
	{
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
		{
			val oldItem = oldList[oldItemPosition]
			val newItem = newList[newItemPosition]

			return oldItem.id == newItem.id
		}

		override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any?
		{
			val oldItem = oldList[oldItemPosition]
			val newItem = newList[newItemPosition]

			// If either item is not a TemporalItemViewModel, the base payload logic is used.
			if (oldItem !is TemporalItemViewModel || newItem !is TemporalItemViewModel)
				return super.getChangePayload(oldItemPosition, newItemPosition)

			return oldItem.diff(newItem)
		}
	}
}
