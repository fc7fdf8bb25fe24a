/*
 * Shows a list of FilterTreeItem entries as checkable chips inside a collapsible panel, and
 * reports which item ids are checked. bind checks its input, rebuilds the chips, keeps each chip's
 * Checkable in checkMap under its item id and sets up the ExpandableView. It also subscribes to
 * the chip group, so each selection change republishes the checked ids through
 * selectionChangedSubject and updates the panel's counter. setValue applies ids given from outside
 * and republishes them, while expand and collapse changes go out through stateSubject. setValue
 * only has an effect after bind has filled checkMap.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout

import androidx.appcompat.view.ContextThemeWrapper

import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

open class ChipFilterView : FrameLayout, FilterView {
    protected open lateinit var theme: FilterTheme
    protected open lateinit var semantics: FilterSemantics

    override lateinit var selectionOutput: Observable<Any>
    override var stateOutput: Observable<Any>? = null

    /**
     * A BehaviorSubject, so a new subscriber to selectionOutput gets the latest list of checked
     * ids at once.
     */
    protected open val selectionChangedSubject: BehaviorSubject<List<String>> = BehaviorSubject.create()

    protected open val disposables = CompositeDisposable()
    /**
     * Keyed by item id, so if two items share an id, only the chip added last is tracked.
     */
    protected open val checkMap = mutableMapOf<String, Checkable>()

    /**
     * Chips are built in this Material Components light theme wrapper, not in the view's own
     * context.
     */
    protected val materialContext: Context = ContextThemeWrapper(context, R.style.Theme_MaterialComponents_Light)
    protected open val stateSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun bind(
        title: String,
        semantics: FilterSemantics,
        theme: FilterTheme,
        sourceData: Any,
        extra: Any?
    ) {
        // Drops the subscription to the previous chip group first, so old chips stop publishing
        // even when bind then returns early.
        disposables.clear()

        // Every element must be a FilterTreeItem or bind stops here; an empty list passes this
        // check.
        val items = if (sourceData is List<*> && sourceData.all { it is FilterTreeItem }) {
            @Suppress("UNCHECKED_CAST")
            sourceData as List<FilterTreeItem>
        } else return

        // extra is an optional starting expanded flag; any non-Boolean value rejects the bind.
        if (extra != null && extra !is Boolean) return

        this.theme = theme
        this.semantics = semantics
        // A re-bind replaces the earlier layout and its chips instead of stacking below them.
        removeAllViews()
        checkMap.clear()
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.flat_category_filter_list, this, false)

        // An empty list hides the whole view and emits no selection; the inflated layout is never
        // added.
        if (items.isEmpty()) {
            selectionOutput = Observable.empty<Any>()
            visibility = View.GONE
            return
        }
        selectionOutput = selectionChangedSubject.cast(Any::class.java)
        stateOutput = stateSubject.cast(Any::class.java)
        // A null extra means the panel starts collapsed.
        val expanded = extra as? Boolean ?: false
        val flowLayout = FilterChipGroup(materialContext)
        flowLayout.theme = theme

        items.forEach {
            checkMap[it.id] = flowLayout.addItem(
                it.id,
                it.name
            )
        }

        val expandableView = view.findViewById<ExpandableView>(R.id.expandable_view)
        expandableView.apply {
            this.semantics = semantics
            addContent(flowLayout)
            expanderClosedColor = theme.getExpanderClosedColor()
            expanderOpenColor = theme.getExpanderOpenColor()

            titleText.text = title
            this.expanded = expanded
            // Assigned after the starting expanded value is set, so that starting state is not
            // emitted through stateSubject.
            onExpansionListener = { isOpen -> stateSubject.onNext(isOpen) }
        }

        // Each event rebuilds the checked set from checkMap instead of using the emitted value,
        // and the counter shows how many chips are checked.
        flowLayout
            .selectionOutput
            .subscribe {
                publishSelection()
                expandableView.count = flowLayout.getCheckedCount()
            }.apply { disposables.add(this) }

        addView(view)
    }

    /**
     * Ids come out in checkMap's insertion order, which is item order: for items a, b, c with b
     * and c checked, this emits [b, c].
     */
    protected open fun publishSelection() {
        selectionChangedSubject.onNext(
            checkMap
                .filter { (_, view) -> view.isChecked }
                .map { it.key }
        )
    }

    /**
     * Input that is not a list of strings is ignored, as are ids with no chip; a chip is only
     * touched when its state differs, and the selection is published once at the end.
     */
    override fun setValue(newValue: Any) {
        if(newValue is List<*> && newValue.all { it is String }) {
            @Suppress("UNCHECKED_CAST")
            val ids = newValue as List<String>
            checkMap.forEach { (id, checkable) ->
                val checked = ids.contains(id)
                if(checked != checkable.isChecked) { checkable.isChecked = checked }
            }
            publishSelection()
        }
    }

    override val view: View get() = this
}
