/*
 * A horizontal RecyclerView strip of days. initView must run before setDays or
 * dispatchPositionUpdate, because it creates the two subjects they push into. Day lists flow
 * through setDaysPublishSubject into the adapter's diffed updateItems, and an even-spacing layout
 * listener is added whenever the item count changes. Taps reported by the adapter and Day position
 * updates from outside both scroll the chosen index to the center. Outside updates also set the
 * adapter's highlighted position. While canScroll is false the view does not intercept touches
 * from its children.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.view.model.EventDayViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject

open class DaySelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    open lateinit var setDaysPublishSubject: PublishSubject<List<EventDayViewModel>>
    open lateinit var selectDayPublishSubject: PublishSubject<PositionUpdate<*>>
    /**
     * Holds the three stream subscriptions. It is cleared at the start of each initView.
     */
    protected open val disposables = CompositeDisposable()

    open fun initView(adapter: DaySelectorAdapter) {
        setAdapter(adapter)
        layoutManager = DaySelectorLayoutManager(context)
        addItemDecoration(EvenSpaceItemDecoration(0))
        itemAnimator = null

        setDaysPublishSubject = PublishSubject.create()
        selectDayPublishSubject = PublishSubject.create()

        // Clearing drops the streams from an earlier initView call, so the old subjects no longer
        // feed the adapter.
        disposables.clear()
        // startWith gives scan a first list to compare against. A first real list of 7 days is
        // checked against size 0, so the spacing listener is added. distinctUntilChanged skips a
        // list equal to the last one.
        disposables += setDaysPublishSubject
            .startWith(listOf<EventDayViewModel>())
            .distinctUntilChanged()
            .scan { previousList: List<EventDayViewModel>, newList: List<EventDayViewModel> ->
                if (previousList.size != newList.size) {
                    // The listener is added only when the count differs. A new list with the same
                    // number of days does not add one.
                    viewTreeObserver.addOnGlobalLayoutListener(
                        EvenSpaceGlobalLayoutListener(
                            this
                        )
                    )
                }
                // switchMapCompletable drops the pending update of the previous list when a newer
                // list arrives.
                newList
            }.switchMapCompletable { adapter.updateItems(it) }
            .subscribe({}, {})

        // The adapter has already highlighted the tapped row, so this only scrolls it to the
        // center. A null index does nothing.
        disposables += getItemSelectedObservable().subscribe { dayModel ->
            dayModel.index?.toInt()?.let { dayIndex ->
                layoutManager?.startSmoothScroll(
                    CenterFixedTimeLinearSmoothScroller(
                        context,
                        dayIndex
                    )
                )
            }
        }

        // observeOn moves the handling to the main thread before the adapter and layout manager
        // are touched.
        disposables += selectDayPublishSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { positionUpdate ->
                adapter.updateSelectedPosition(positionUpdate.position.index?.toInt() ?: -1)
                positionUpdate.position.index?.toInt()?.let { index ->
                    val linearLayoutManager = layoutManager as? DaySelectorLayoutManager
                    // Scrolling is skipped if the layout manager is not a DaySelectorLayoutManager
                    // or cannot scroll horizontally.
                    if (linearLayoutManager != null && linearLayoutManager.canScrollHorizontally()) {
                        if (positionUpdate.smoothScroll) {
                            linearLayoutManager.startSmoothScroll(CenterFixedTimeLinearSmoothScroller(context, index))
                        } else {
                            // The jump waits for the next global layout, so it lands after the
                            // pending item changes are laid out. The listener removes itself, so
                            // it runs once.
                            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    linearLayoutManager.scrollToPosition(index)
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            })
                        }
                    }
                }
            }
    }

    fun getItemSelectedObservable(): Observable<PositionViewModel.Day> {
        // The cast throws if a different adapter is set, so call this only after initView.
        return (adapter as DaySelectorAdapter).getItemSelectedObservable()
    }

    var canScroll: Boolean = true

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        // Short-circuits: when canScroll is false, super is not consulted and touches stay with
        // the children.
        return canScroll && super.onInterceptTouchEvent(e)
    }

    fun setDays(days: List<EventDayViewModel>) {
        // This throws if initView has not yet set the lateinit subject.
        setDaysPublishSubject.onNext(days)
    }

    fun dispatchPositionUpdate(positionUpdate: PositionUpdate<*>) {
        val positionViewModel = positionUpdate.position
        // Updates whose position is not a Day are ignored.
        if (positionViewModel is PositionViewModel.Day) {
            selectDayPublishSubject.onNext(positionUpdate)
        }
    }

}
