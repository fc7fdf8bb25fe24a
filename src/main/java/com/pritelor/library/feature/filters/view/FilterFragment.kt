/*
 * Shows a list of filter rows built from the view model's first state that has data. It sends each
 * row's selection and state changes back as intents, and closes the activity once the state
 * reports it was applied. onStart dispatches Initialize with the nav "filter_id", looks up
 * semantics, styles the action bar and empty view, then builds the rows once. Later renderData
 * calls relabel the apply button and push changed values into the existing rows. filterViews and
 * filterViewIndices are parallel lists, filled together, so a row can be traced back to its filter
 * position.
 */
package com.pritelor.library.feature.filters.view

import android.graphics.drawable.ColorDrawable
import android.app.Activity
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.filters.FilterRegistry
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.analytics.FiltersScreenView
import com.pritelor.library.feature.filters.view.intent.MviFilterIntent
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.state.FilterViewState
import com.pritelor.library.feature.filters.view.state.PartialFilterViewState
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.MviDataFragment
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import com.selbero.azimov.util.CustomFont
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

open class FilterFragment : MviDataFragment<FilterDataViewModel, MviFilterIntent, FilterViewState, PartialFilterViewState>() {

    /**
     * Resolved lazily from the Product singleton's FiltersAppComponent on first access; it is open
     * so a subclass can supply another registry.
     */
    protected open val filterRegistry: FilterRegistry by lazy {
        val productFlavor = Product.getInstance()
        productFlavor.get(FiltersAppComponent::class).registry
    }

    protected open val screenComponent: FiltersScreenComponent by lazy {
        val productFlavor = Product.getInstance()
        productFlavor.get(FiltersScreenComponent::class)
    }

    protected open val theme: FilterTheme by lazy {
        screenComponent.createTheme(requireContext())
    }

    protected open lateinit var semantics: FilterSemantics
    protected open lateinit var linearLayout: LinearLayout
    protected open lateinit var applyButton: Button
    protected open var filterId: String? = null

    /**
     * Scoped to the activity through requireActivity, so fragments of the same activity share one
     * instance, and it outlives this fragment's recreation.
     */
    override val viewModel: MviFilterViewModel by lazy {
        val factory = screenComponent.filterViewModelFactory
        ViewModelProviders.of(requireActivity(), factory).get(MviFilterViewModel::class.java)
    }

    /**
     * Holds only the rows the factory could create, in creation order. updateViews pairs them with
     * filterData.filters through the index each row was created from.
     */
    protected open val filterViews = mutableListOf<FilterView>()

    /**
     * Entry i is the position in filterData.filters of filterViews[i]. For example, if the factory
     * returns null for the second of three filters, filterViews holds two rows and this list holds
     * [0, 2].
     */
    private val filterViewIndices = mutableListOf<Int>()

    /**
     * Hides and empties the row container; the two row lists are emptied only when initializeViews
     * rebuilds.
     */
    override fun showLoadingState() {
        super.showLoadingState()
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
        linearLayout.removeAllViews()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.filter_menu, menu)
        val resetItem = menu.findItem(R.id.filters_reset_menu_item)
        // Casts the reset item's action view to TextView, so a menu whose item has another action
        // view type throws ClassCastException.
        val actionView = resetItem.actionView as TextView
        actionView.setOnClickListener {
            viewModel.dispatchIntent(MviFilterIntent.Reset)
        }
        // Reads semantics, which onStart assigns.
        actionView.text = semantics.reset
        actionView.setTextColor(theme.getResetTextColor())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_filters, container, false)
        linearLayout = view.findViewById(R.id.ll_filter_list)
        applyButton = view.findViewById(R.id.btn_apply)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up button finishes the whole activity rather than popping back within it.
            android.R.id.home -> {
                requireActivity().finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports on every resume, not only the first.
        reportScreenView()
    }

    override fun onStart() {
        super.onStart()

        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            val downArrow = resources.getDrawable(R.drawable.ic_close_filters, null)
            downArrow.setTint(theme.getCloseButtonColor())
            setHomeAsUpIndicator(downArrow)
            setBackgroundDrawable(ColorDrawable(theme.getBackgroundColor()))
        }

        view?.setBackgroundColor(theme.getBackgroundColor())

        // Null when nav is absent or has no such param; the null is passed on unchanged to
        // Initialize and to the registry lookups.
        filterId = nav?.getParam("filter_id")

        // Dispatched before semantics is assigned, and the later subscriptions take whatever state
        // the view model then emits.
        viewModel.dispatchIntent(MviFilterIntent.Initialize(filterId))

        semantics = filterRegistry.getSemantics(filterId)

        val emptyViewBuilder = EmptyView.Builder.of(emptyView)
        emptyViewBuilder.setIconRes(-1)
        emptyViewBuilder.setTitle(semantics.emptyViewErrorTitle)
        emptyViewBuilder.setSubtitle(semantics.viewErrorSubtitle)
        emptyViewBuilder.build()

        // update the title of the actionBar
        actionBar?.let { bar ->

            val title = CustomFont.getInstance(requireContext())
                .createStyledText(semantics.title, resources.getInteger(R.integer.actionbar_textStyle))

            // The span runs from 0 to the full length, so the whole title takes the section header
            // colour.
            title.setSpan(ForegroundColorSpan(theme.getSectionHeaderTextColor()), 0, title.length, 0)

            bar.setTitle(title)
        }

        // wait for the first data to initialize the views
        disposables.add(viewModel.state
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter { state -> state.data != null }
            .take(1)
            .map { it.data }
            .cast(FilterDataViewModel::class.java)
            .subscribe(this::initializeViews))

        // listen for apply clicks
        disposables.add(RxView.clicks(applyButton)
            .map(AnyToUnit)
            .observeOn(Schedulers.io())
            .subscribe { viewModel.dispatchIntent(MviFilterIntent.Apply) })
    }

    /**
     * Same teardown as the loading state: the button and rows are hidden and the row views
     * removed.
     */
    override fun renderError(e: Throwable?) {
        super.renderError(e)
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
        linearLayout.removeAllViews()
    }

    override fun createEmptyView(view: View): EmptyView {
        return view.findViewById(R.id.ev_filters)
    }

    /**
     * Relabels and enables the apply button on each state, pushes only flagged values into rows,
     * and finishes the activity when the state is applied, even if data is null.
     */
    override fun renderData(viewState: FilterViewState) {
        val dataViewModel = viewState.data

        if (dataViewModel != null) {

            // update the apply button text based on the selected count
            applyButton.text = when {
                // Order matters: with maxCount 0 and currentCount 0 the first branch wins and
                // shows the "all" text. The button is still disabled because the count is not
                // above 0. With maxCount 5 and currentCount 3 the text comes from
                // getApplyButtonText(3).
                dataViewModel.maxCount == dataViewModel.currentCount -> semantics.applyButtonTextAll
                dataViewModel.currentCount == 0 -> semantics.applyButtonTextNone
                else -> semantics.getApplyButtonText(dataViewModel.currentCount)
            }

            // update whether or not the button is enabled
            applyButton.isEnabled = dataViewModel.currentCount > 0

            // if any values are updated, send the data to the views
            if (dataViewModel.filters.any { it.valueUpdated }) {
                // Rows are untouched unless at least one filter carries valueUpdated.
                updateViews(dataViewModel)
            }
        }

        if (viewState.isApplied()) {
            requireActivity().finish()
        }
    }

    /**
     * zip stops at the shorter list, and getOrNull skips any recorded index that is past the end
     * of the current filters list.
     */
    protected open fun updateViews(filterData: FilterDataViewModel) {

        // Each row is paired with the filter it was created from. A filter without a row is never
        // pushed.
        filterViews.asSequence().zip(filterViewIndices.asSequence())
            .forEach {
                val filter = filterData.filters.getOrNull(it.second) ?: return@forEach
                if (filter.valueUpdated) {
                    it.first.setValue(filter.currentValue)
                }
            }
    }

    /**
     * Clears the layout and both lists first, so a second call rebuilds the rows instead of
     * appending duplicates.
     */
    protected open fun initializeViews(filterData: FilterDataViewModel) {

        linearLayout.removeAllViews()
        filterViews.clear()
        filterViewIndices.clear()

        // build the views
        filterData.filters
            .mapIndexed { index, viewModel ->

                // create the view for this row
                val filterView = filterRegistry.getViewFactory(filterId)
                    .create(viewModel.type, requireContext())

                // A null from the factory means this filter gets no row, no subscriptions and no
                // recorded index. The other filters keep their original positions.
                filterView?.let {

                    // bind the new view
                    it.bind(viewModel.title, semantics, theme, viewModel.source, viewModel.state)

                    // update the value of the view after binding
                    it.setValue(viewModel.currentValue)

                    // add it to the linearLayout
                    linearLayout.addView(it.view)

                    filterViews.add(it)
                    // index is the filter's position in filterData.filters, not the row's
                    // position. Update and UpdateState carry this same index. The 50 ms debounce
                    // dispatches only the last value of a burst, and it emits on RxJava's
                    // computation scheduler, so those intents are sent off the main thread.
                    filterViewIndices.add(index)

                    // listen for changes on selection of the view
                    disposables.add(it.selectionOutput
                            .debounce(50, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.trampoline())
                            .subscribe { selection ->
                                this@FilterFragment.viewModel.dispatchIntent(MviFilterIntent.Update(index, selection))
                            })

                    // listen for changes to the state of the view
                    it.stateOutput
                            ?.debounce(50, TimeUnit.MILLISECONDS)
                            ?.subscribeOn(Schedulers.trampoline())
                            ?.subscribe { state ->
                                this@FilterFragment.viewModel.dispatchIntent(MviFilterIntent.UpdateState(index, state))
                            }?.also(disposables::add)

                }
                // Skipped filters yield null here, so filterNotNull hands onFilterViewsCreated
                // only the rows actually created, in filter order.
                return@mapIndexed filterView

            }
            .filterNotNull()
            .also(this::onFilterViewsCreated)

        emptyView.setState(0)

        // show the filters
        emptyView.visibility = View.GONE
        // The button and rows become visible only after every row is built and bound.
        applyButton.visibility = View.VISIBLE
        linearLayout.visibility = View.VISIBLE
    }

    /**
     * Hook for subclasses. It gets the created rows in filter order, after they are added to the
     * layout and subscribed.
     */
    protected open fun onFilterViewsCreated(views: List<FilterView>) {
        // no-op.
    }

    protected open fun reportScreenView() {
        nav?.let { navArgs ->
            val title = actionBar?.title.toString()
            // The event gets the activity only through a WeakReference, so the tracked event does
            // not keep the activity from being collected.
            val weakRef = WeakReference<Activity>(requireActivity())
            ScreenViewUtil.trackScreenView(FiltersScreenView(navArgs, title, weakRef))
        }
    }
}
