/*
 * Adapter for the day strip. It binds EventDayViewModel items into themed holders, keeps one
 * highlighted position, and gives each holder the current selectedDay through setToday. Taps are
 * reported as PositionViewModel.Day events on selectionSubject. New lists arrive through
 * updateItems, which builds a DiffUtil result that treats rows with equal days as the same item.
 * It then applies both the list and the result on the main thread. Each bound holder has one click
 * subscription in holderDisposables, which is replaced on rebind and disposed on recycle.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListViewHolder
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.Controller
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.threeten.bp.ZonedDateTime

open class DaySelectorAdapter(protected open val theme: ScheduleTheme, config: ScheduleConfig) : MviListAdapter<EventDayViewModel>() {

    /**
     * This is passed to every bound holder through setToday. It stays null until selectDay is
     * called.
     */
    protected open var selectedDay: ZonedDateTime? = null

    protected open val selectionSubject = PublishSubject.create<PositionViewModel.Day>()
    protected open val dateFormatter = DaySelectorDateFormatter(Controller.getAppContext())
    /**
     * This starts at NO_POSITION, so getSelectedItem returns null until a row is selected.
     * getOrNull also returns null for an index past the end.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION
    protected open val holderDisposables = mutableMapOf<MviListViewHolder<EventDayViewModel>, Disposable>()
    protected open val disposables = CompositeDisposable()

    open fun selectDay(day: ZonedDateTime) {
        // ZonedDateTime equality includes the zone, so the same instant in another zone still
        // rebinds every row.
        if (selectedDay != day) {
            selectedDay = day
            notifyDataSetChanged()
        }
    }

    fun getSelectedItem(): EventDayViewModel? {
        return getItems().getOrNull(selectedPosition)
    }

    fun getItemSelectedObservable(): Observable<PositionViewModel.Day> {
        return selectionSubject
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<EventDayViewModel> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.day_pager_column, parent, false)
        val viewHolder = DaySelectorViewHolder(view, dateFormatter)
        viewHolder.applyTheme(theme)
        return viewHolder
    }

    /**
     * Only the old and new rows are rebound. The old row is skipped when it is negative, as with
     * NO_POSITION on the first selection.
     */
    fun updateSelectedPosition(index: Int) {
        val old = selectedPosition
        selectedPosition = index
        if (old >= 0) {
            notifyItemChanged(old)
        }
        notifyItemChanged(index)
    }

    override fun onBindViewHolder(holder: MviListViewHolder<EventDayViewModel>, position: Int) {
        // The highlight comes from selectedPosition, not from the item, so updateSelectedPosition
        // must rebind the rows whose state changes.
        holder.itemView.isSelected = position == selectedPosition

        (holder as? DaySelectorViewHolder)?.setToday(selectedDay)

        super.onBindViewHolder(holder, position)

        // There is one click subscription per holder, disposed when the holder is recycled or
        // rebound. The position is read from the holder at click time.
        holderDisposables.remove(holder)?.dispose()
        holderDisposables.put(holder,
            holder.itemView.clicks().subscribe {
                // adapterPosition reflects moves since binding. It is NO_POSITION while the holder
                // is being removed, and such taps are dropped.
                val currentPosition = holder.adapterPosition
                if (currentPosition == RecyclerView.NO_POSITION) return@subscribe
                updateSelectedPosition(currentPosition)
                val day = getItems().getOrNull(currentPosition)?.day
                // The event carries the tapped position and its day. The day is null if the list
                // no longer holds that index.
                selectionSubject.onNext(PositionViewModel.Day(currentPosition, day))
            })
    }

    override fun onViewRecycled(holder: MviListViewHolder<EventDayViewModel>) {
        super.onViewRecycled(holder)
        // Disposing on recycle stops a pooled holder from reporting taps for the row it used to
        // show.
        holderDisposables.remove(holder)?.dispose()
    }

    override fun updateItems(states: List<EventDayViewModel>): Completable {
        // Clearing cancels an earlier call's apply that is still queued for the main thread, so an
        // older list cannot land after a newer one.
        disposables.clear()

        // The diff runs on the calling thread and is applied on the main thread. share() lets the internal
        // subscriber and the returned Completable use one computation.
        val simpleObservable = Observable.just(createDiffCallback(getItems(), states))
            .map { callback -> DiffUtil.calculateDiff(callback) }
            .subscribeOn(Schedulers.trampoline())
            .observeOn(AndroidSchedulers.mainThread())
            .share()

        disposables += simpleObservable.subscribe { result ->
            setItems(states)
            result.dispatchUpdatesTo(this)
        }
        // The returned Completable completes once the diff has been delivered. It does not report
        // when the internal subscriber has applied it.
        return simpleObservable.ignoreElements()
    }

    override fun createDiffCallback(oldList: List<EventDayViewModel>, newList: List<EventDayViewModel>): DiffUtil.Callback {
        return DiffCallback(oldList, newList)
    }

    protected open class DiffCallback(oldList: List<EventDayViewModel>, newList: List<EventDayViewModel>) : MviListAdapter.DiffCallback<EventDayViewModel>(oldList, newList) {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows are matched by day alone. For example, when a day moves from index 2 to 0,
            // DiffUtil reports a move rather than a removal and an insertion.
            return oldList[oldItemPosition].day == newList[newItemPosition].day
        }
    }

}
