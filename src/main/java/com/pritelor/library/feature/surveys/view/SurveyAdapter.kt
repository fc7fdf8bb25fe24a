/*
 * Renders a survey as a RecyclerView list of title, question and submit rows, and merges what each
 * row emits into two outgoing streams: answers and submit events. A new item list is diffed on a
 * computation thread, then swapped in and dispatched on the main thread, so the list and the
 * change notifications move together. Each bound row's subscription is kept in its itemView tag
 * and in a shared CompositeDisposable, and is disposed when the row is rebound or recycled. A
 * question whose id is unchanged but whose content differs arrives as a payload and only gets
 * setAnswer, not a full rebind.
 */
package com.pritelor.library.feature.surveys.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyQuestionItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.viewholder.SurveyMultiSelectQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyRatingQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveySingleSelectQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveySubmitViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyTextQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyTitleViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyTrueFalseQuestionViewHolder
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

@Suppress("UNCHECKED_CAST")
class SurveyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Replaced only inside the diff subscriber on the main thread, just before updates are
	 * dispatched, so the positions RecyclerView asks for match the notifications it has received.
	 */
	private var items: List<SurveyItemViewModel> = ArrayList()
	/**
	 * Every bound question row feeds this relay, and callers read it through getAnswerObservable.
	 * Being a relay, it never terminates when row subscriptions are disposed.
	 */
	private val answerRelay = PublishRelay.create<AnswerViewModel<*>>()
	private val submitRelay = PublishRelay.create<SurveySubmitViewModel>()
	/**
	 * Holds every row subscription so clear can drop them all at once, while releaseHolder removes
	 * them one at a time.
	 */
	private val disposables = CompositeDisposable()
	/**
	 * The diff in flight, disposed when a newer list arrives so a stale result cannot be applied
	 * after a newer one.
	 */
	private var diffDisposable: Disposable? = null

	/**
	 * Only row subscriptions are disposed; the relays stay open, so rows bound after this call
	 * feed the same observers again.
	 */
	fun clear() {
		disposables.clear()
	}

	fun getSubmitObservable(): Observable<SurveySubmitViewModel> = submitRelay

	override fun getItemCount(): Int = items.size

	/**
	 * Maps each item class to the view type that onCreateViewHolder switches on; a class with no
	 * branch yields -1.
	 */
	override fun getItemViewType(position: Int): Int = when (items[position]) {
		is SurveyTitleViewModel -> TYPE_TITLE

		is SurveyTextQuestionViewModel -> TYPE_TEXT

		is SurveySubmitViewModel -> TYPE_SUBMIT

		is SurveySingleSelectQuestionViewModel -> TYPE_SINGLE_SELECT

		is SurveyMultiSelectQuestionViewModel -> TYPE_MULTI_SELECT

		is SurveyRatingQuestionViewModel -> TYPE_RATING

		is SurveyTrueFalseQuestionViewModel -> TYPE_TRUE_FALSE

		else -> -1
	}

	/**
	 * DiffCallback.getChangePayload supplies the new item as the payload, so with exactly one
	 * question payload the holder only updates its shown answer and keeps its existing
	 * subscription. Any other payload count, a non-question payload or a title or submit holder
	 * goes to super, which performs the full two-argument bind.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
	                              position: Int,
	                              payloads: MutableList<Any>) {
		if (payloads.size == 1) {
			val payload = payloads[0]

			if (payload is SurveyQuestionItemViewModel<*, *>) {
				if (holder is SurveyTextQuestionViewHolder) {
					holder.setAnswer(payload as SurveyTextQuestionViewModel)
				} else if (holder is SurveySingleSelectQuestionViewHolder) {
					holder.setAnswer(payload as SurveySingleSelectQuestionViewModel)
				} else if (holder is SurveyMultiSelectQuestionViewHolder) {
					holder.setAnswer(payload as SurveyMultiSelectQuestionViewModel)
				} else if (holder is SurveyRatingQuestionViewHolder) {
					holder.setAnswer(payload as SurveyRatingQuestionViewModel)
				} else if (holder is SurveyTrueFalseQuestionViewHolder) {
					holder.setAnswer(payload as SurveyTrueFalseQuestionViewModel)
				} else {
					super.onBindViewHolder(holder, position, payloads)
				}
			} else {
				super.onBindViewHolder(holder, position, payloads)
			}
		} else {
			super.onBindViewHolder(holder, position, payloads)
		}
	}

	/**
	 * Inflates without attaching to parent, since RecyclerView attaches the row itself.
	 */
	override fun onCreateViewHolder(parent: ViewGroup,
	                                viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val holder: RecyclerView.ViewHolder? = when (viewType) {
			TYPE_TITLE -> {
				val itemView = inflater.inflate(R.layout.survey_title_row, parent, false)
				SurveyTitleViewHolder(itemView)
			}

			TYPE_TEXT -> {
				val itemView = inflater.inflate(R.layout.survey_text_question_row, parent, false)
				SurveyTextQuestionViewHolder(itemView)
			}

			TYPE_SINGLE_SELECT -> {
				val itemView = inflater.inflate(R.layout.survey_single_select_question_row, parent, false)
				SurveySingleSelectQuestionViewHolder(itemView)
			}

			TYPE_MULTI_SELECT -> {
				val itemView = inflater.inflate(R.layout.survey_multi_select_question_row, parent, false)
				SurveyMultiSelectQuestionViewHolder(itemView)
			}

			TYPE_RATING -> {
				val itemView = inflater.inflate(R.layout.survey_rating_question_row, parent, false)
				SurveyRatingQuestionViewHolder(itemView)
			}

			TYPE_TRUE_FALSE -> {
				val itemView = inflater.inflate(R.layout.survey_true_false_question_row, parent, false)
				SurveyTrueFalseQuestionViewHolder(itemView)
			}

			TYPE_SUBMIT -> {
				val itemView = inflater.inflate(R.layout.survey_submit_row, parent, false)
				SurveySubmitViewHolder(itemView)
			}

			else -> null
		}
		return holder as RecyclerView.ViewHolder
	}

	/**
	 * Disposing here stops a row from feeding the relays while it waits in the pool for reuse.
	 */
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		super.onViewRecycled(holder)
		releaseHolder(holder)
	}

	fun getAnswerObservable(): Observable<AnswerViewModel<*>> = answerRelay

	/**
	 * Example: old [title, q1, submit] and new [title, q1', q2, submit], with q1' sharing q1's id
	 * but holding a different answer; DiffUtil reports position 1 as changed with q1' as payload
	 * and q2 as inserted at 2. Until the result arrives, binds still read the old list.
	 */
	fun setSurveyItems(items: List<SurveyItemViewModel>) {
		diffDisposable?.dispose()
		diffDisposable = Single.just(DiffCallback(this.items, items))
				.map { DiffUtil.calculateDiff(it) }
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(BiConsumer<DiffUtil.DiffResult, Throwable> { result, throwable ->
					this.items = items
					result.dispatchUpdatesTo(this)
				})
	}

	/**
	 * Observes each row's emissions on the computation scheduler, where different rows can emit on
	 * different threads, so accept is wrapped in a lock on the relay to keep calls from
	 * overlapping.
	 */
	private fun <T : SurveyQuestionItemViewModel<*, *>>
			bindQuestion(holder: SurveyQuestionViewHolder<in T>, item: T) {
		val disposable = holder.bind(item)
				.observeOn(Schedulers.computation())
				.subscribe { t -> synchronized(answerRelay) { answerRelay.accept(t) } }
		// The tag lets releaseHolder find this subscription from the holder alone, without knowing
		// its item.
		holder.itemView.tag = disposable
		disposables.add(disposable)
	}

	/**
	 * Releases the subscription left from the holder's previous item first, so a reused row never
	 * forwards answers for two items. Title rows get no subscription.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		releaseHolder(holder)
		if (holder is SurveyTitleViewHolder) {
			holder.bind(items[position] as SurveyTitleViewModel)
		} else if (holder is SurveyTextQuestionViewHolder) {
			bindQuestion(holder, items[position] as SurveyTextQuestionViewModel)
		} else if (holder is SurveySingleSelectQuestionViewHolder) {
			bindQuestion(holder, items[position] as SurveySingleSelectQuestionViewModel)
		} else if (holder is SurveyMultiSelectQuestionViewHolder) {
			bindQuestion(holder, items[position] as SurveyMultiSelectQuestionViewModel)
		} else if (holder is SurveyRatingQuestionViewHolder) {
			bindQuestion(holder, items[position] as SurveyRatingQuestionViewModel)
		} else if (holder is SurveyTrueFalseQuestionViewHolder) {
			bindQuestion(holder, items[position] as SurveyTrueFalseQuestionViewModel)
		} else if (holder is SurveySubmitViewHolder) {
			bindSubmit(holder, items[position] as SurveySubmitViewModel)
		}
	}

	/**
	 * Mirrors bindQuestion but forwards to the submit relay, without the lock.
	 */
	private fun bindSubmit(holder: SurveySubmitViewHolder, item: SurveySubmitViewModel) {
		val disposable = holder.bind(item)
				.observeOn(Schedulers.computation())
				.subscribe { t -> submitRelay.accept(t) }
		holder.itemView.tag = disposable
		disposables.add(disposable)
	}

	/**
	 * Tags that are not a Disposable, including null, are ignored. delete only removes the entry,
	 * since it was already disposed on the line before.
	 */
	private fun releaseHolder(holder: RecyclerView.ViewHolder?) {
		val disposable = holder?.itemView?.tag
		if (disposable is Disposable) {
			disposable.dispose()
			disposables.delete(disposable)
		}
	}

	/**
	 * Runs on the computation thread, comparing the list held when setSurveyItems was called with
	 * the incoming one.
	 */
	private class DiffCallback(private val oldItems: List<SurveyItemViewModel>,
	                           private val newItems: List<SurveyItemViewModel>) : DiffUtil.Callback() {

		override fun getNewListSize(): Int = newItems.size

		override fun getOldListSize(): Int = oldItems.size

		/**
		 * Question items match by id, so a question with a new answer stays in place and is
		 * reported as changed rather than removed and reinserted; other items must be equal to
		 * match.
		 */
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldItem = oldItems[oldItemPosition]
			val newItem = newItems[newItemPosition]
			return if (oldItem is SurveyQuestionItemViewModel<*, *>
					&& newItem is SurveyQuestionItemViewModel<*, *>)
				oldItem.id == newItem.id else oldItem == newItem
		}

		/**
		 * For questions with the same id, inequality here makes DiffUtil ask getChangePayload for
		 * that position.
		 */
		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldItem = oldItems[oldItemPosition]
			val newItem = newItems[newItemPosition]
			return oldItem == newItem
		}

		/**
		 * The new item itself becomes the single payload read by the three-argument
		 * onBindViewHolder.
		 */
		override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
			return newItems[newItemPosition]
		}
	}

	/**
	 * View type ids returned by getItemViewType and matched in onCreateViewHolder; each must be
	 * distinct.
	 */
	companion object {
		private const val TYPE_TITLE = 0
		private const val TYPE_TEXT = 2
		private const val TYPE_SINGLE_SELECT = 3
		private const val TYPE_MULTI_SELECT = 4
		private const val TYPE_RATING = 5
		private const val TYPE_TRUE_FALSE = 6
		private const val TYPE_SUBMIT = 7
	}

}
