/*
 * Shows a titled list of filter options built from a list of FilterTreeItem. Leaf items become
 * check rows, and items with children become expandable chip groups. Every checkable goes into
 * checkMap under its item id, and a row click, a chip change or a setValue call republishes the
 * ids of all checked entries through selectionOutput. Expansion changes of the groups are folded
 * by StateMerger into a map of id to expanded flag, exposed as stateOutput. bind must run before
 * setValue is called or selectionOutput is read.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.selbero.azimov.util.CustomFont

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

open class CheckListFilterView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr), FilterView {

    protected open lateinit var filterLayout: LinearLayout
    /**
     * bind sets these before any row is built, because createToggleRow and createChipGroup read
     * them.
     */
    protected open lateinit var theme: FilterTheme
    protected open lateinit var semantics: FilterSemantics

    override lateinit var selectionOutput: Observable<Any>

    override var stateOutput: Observable<Any>? = null

    /**
     * Replays the latest list of checked ids to new subscribers; after bind it backs
     * selectionOutput.
     */
    protected open val selectionChangedSubject = BehaviorSubject.create<List<String>>()

    /**
     * Holds leaf ids and the child ids of groups together. mutableMapOf keeps insertion order, so
     * emitted ids follow it. A repeated id replaces the earlier checkable.
     */
    protected open val checkMap = mutableMapOf<String, Checkable>()

    protected open val disposables = CompositeDisposable()

    /**
     * Chip groups are built with this Material Components theme wrapper rather than the view's own
     * context.
     */
    protected val materialContext: Context =
        ContextThemeWrapper(context, R.style.Theme_MaterialComponents_Light)

    protected open val stateSubject = BehaviorSubject.create<Pair<String, Boolean>>()

    override val view: View
        get() = this

    override fun bind(title: String, semantics: FilterSemantics, theme: FilterTheme, sourceData: Any, initialState: Any?) {
        // Drops the chip-group subscriptions from an earlier bind.
        disposables.clear()

        // Invalid input returns here, before the previous layout is touched.
        if (sourceData !is List<*> || !sourceData.all { it is FilterTreeItem }) {
            return
        }

        // A null initialState is accepted and treated as an empty map below.
        if (initialState != null && (initialState !is Map<*, *> || !initialState.keys.all { it is String } || !initialState.values.all { it is Boolean })) {
            return
        }

        this.theme = theme
        this.semantics = semantics

        val layoutInflater = LayoutInflater.from(context)

        // A re-init replaces the earlier layout and its rows instead of stacking below them.
        removeAllViews()
        checkMap.clear()
        layoutInflater.inflate(R.layout.toggle_filter_list, this, true)

        filterLayout = findViewById(R.id.ll_check_list)

        findViewById<TextView>(R.id.tv_title)?.also {
            it.text = title
            it.setTextColor(theme.getSectionTitleTextColor())
        }

        val treeItems = sourceData.map { it as FilterTreeItem }

        // Hide if none
        if (treeItems.isEmpty()) {
            // Subscribers complete at once with no selection.
            selectionOutput = Observable.empty()
            visibility = View.GONE
            return
        }

        selectionOutput = selectionChangedSubject.cast(Any::class.java)

        val initialStateMap = initialState as? Map<String, Boolean> ?: emptyMap()
        // scan emits initialStateMap first, then one merged map per expansion event. For example,
        // {g=false} followed by (g, true) gives {g=true}.
        stateOutput = stateSubject.scan(initialStateMap, StateMerger).cast(Any::class.java)

        treeItems.forEach { treeItem ->

            val row = if (treeItem.children.isEmpty()) {
                createToggleRow(
                    treeItem = treeItem,
                    layoutInflater = layoutInflater,
                )
            } else {
                // A group's starting expansion comes from initialStateMap by its id and defaults
                // to collapsed.
                createChipGroup(
                    treeItem = treeItem,
                    expanded = initialStateMap[treeItem.id] ?: false
                )
            }

            filterLayout.addView(row)
        }
    }

    override fun setValue(newValue: Any) {
        if (newValue !is List<*> || !newValue.all { it is String }) return

        // Ids in newValue that have no checkable are ignored, and checkables whose id is absent
        // are unchecked. For example, map keys {a, b} with [b, c] leave only b checked and emit
        // [b].
        checkMap.forEach { (key, checkable) ->
            val wasChecked = newValue.contains(key)
            if (wasChecked != checkable.isChecked) {
                checkable.isChecked = wasChecked
            }
        }

        // Emits once, even when nothing changed.
        notifySelectionChanged()
    }

    protected open fun notifySelectionChanged() {
        val checked = checkMap.filterValues { it.isChecked }
        selectionChangedSubject.onNext(checked.map { it.key })
    }

    protected open fun createToggleRow(
        treeItem: FilterTreeItem,
        layoutInflater: LayoutInflater,
    ): View? {

        val row =
            layoutInflater.inflate(R.layout.toggle_filter_list_row, filterLayout, false)
                ?: return null

        val checkedTextView: CheckedTextView = row.findViewById(R.id.tv_checked)
        val context: Context = checkedTextView.context

        checkedTextView.checkMarkDrawable = theme.getCheckmarkDrawable(context)
        checkedTextView.text = treeItem.name
        CustomFont.getInstance(checkedTextView.context).applyCustomFont(checkedTextView)

        RxView.clicks(row).map(AnyToUnit)
            .subscribe {
                // Toggling before notifying makes the emitted list include this row's new state.
                checkedTextView.toggle()

                notifySelectionChanged()
            }

        checkMap[treeItem.id] = checkedTextView

        return row
    }

    protected open fun createChipGroup(treeItem: FilterTreeItem, expanded: Boolean): View {
        val chipGroup = FilterChipGroup(materialContext)

        chipGroup.theme = theme

        // Each child id is registered on its own; the group's own id gets no checkable.
        treeItem.children.forEach { chipItem ->
            checkMap[chipItem.id] = chipGroup.addItem(chipItem.id, chipItem.name)
        }

        val container = ExpandableView(context, semantics = semantics)

        container.addContent(chipGroup)

        container.expanderClosedColor = theme.getExpanderClosedColor()
        container.expanderOpenColor = theme.getExpanderOpenColor()

        container.titleText.text = treeItem.name

        container.expanded = expanded

        // Each toggle is sent to stateSubject under the group's id.
        container.onExpansionListener = { expanded ->
            stateSubject.onNext(treeItem.id to expanded)
        }

        chipGroup.selectionOutput
            .subscribe {
                notifySelectionChanged()

                // count is set to this group's checked chips after the selection is published.
                container.count = chipGroup.getCheckedCount()
            }.addTo(disposables)

        return container
    }
}
