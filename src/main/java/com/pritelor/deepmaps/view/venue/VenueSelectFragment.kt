/*
 * Shows a searchable venue list from which the user picks an origin or a destination, and returns
 * the choice to the calling activity as a result intent. In onCreate the fragment resolves its
 * deep-map component and config. onViewCreated builds the list and the search box, and
 * onActivityCreated renders either a saved state or a fresh loading state, emitting the map region
 * id when loading. Typed text and the region leave through observeFilter and observeMapRegion.
 * View states come back through render, which switches between the loading, list and empty-view
 * error displays and keeps the last state for saving.
 */
package com.pritelor.deepmaps.view.venue

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.DeepMapMapCreator
import com.pritelor.deepmaps.DeepMapScreenComponent
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.view.model.MapRegionViewModel
import com.pritelor.deepmaps.view.model.VenueFilterViewModel
import com.pritelor.deepmaps.view.model.VenueSelectViewModel
import com.pritelor.screen.map.MapComponent
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.selbero.azimov.model.Theme
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Acts as its own MVP view, so createMvpView returns this.
 */
class VenueSelectFragment : MVPAzimovFragmentImpl<VenueSelectView, VenueSelectPresenter>(),
    VenueSelectView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchBar: EditText
    private lateinit var emptyView: EmptyView

    private lateinit var config: DeepMapConfig
    private lateinit var deepMapScreenComponent: DeepMapScreenComponent

    private val disposables = CompositeDisposable()
    /**
     * BehaviorSubject replays the last region to a subscriber that arrives after emitMapRegion has
     * fired.
     */
    private val mapRegionSubject: BehaviorSubject<MapRegionViewModel> = BehaviorSubject.create()
    private val filterRelay = BehaviorRelay.create<VenueFilterViewModel>()
    /**
     * Null until the first render call; onSaveInstanceState writes whatever is here.
     */
    private var viewState: VenueSelectViewState? = null
    private lateinit var adapter: VenueSelectAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_venue_select, container, false)
    }

    /**
     * createPresenter and configureEmptyView read these lateinit fields, so both are filled before
     * the superclass call. Reading them unset would throw UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // setting up our screen component
        deepMapScreenComponent =
            (Product.getInstance().getScreenComponent(MapComponent::class.java)
                .mapCreatorRegistry
                .get(DeepMapMapCreator::class.java.name) as DeepMapMapCreator)
                .deepMapScreenComponent
        config = deepMapScreenComponent.deepMapConfig
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navActivity = activity as? NavActivity

        navActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        view.setBackgroundColor(
            Theme.getColor(
                context,
                R.color.deepmaps_venue_list_view_background_color
            )
        )

        recyclerView = view.findViewById(R.id.rv_venue_list)
        searchBar = view.findViewById(R.id.et_filter_text)
        emptyView = view.findViewById(R.id.empty_view)

        // Must run after emptyView is found, because it configures that view.
        configureEmptyView()

        // Each edit becomes a VenueFilterViewModel and is pushed into filterRelay after a 10 ms
        // debounce. The relay keeps the latest filter for late subscribers.
        disposables.add(
            RxTextView.textChanges(searchBar)
                .debounce(10, TimeUnit.MILLISECONDS)
                .map { VenueFilterViewModel(it.toString()) }
                .subscribe(filterRelay)
        )

        // Everything below needs the host activity, both to build the adapter and to finish with a
        // result.
        val activity = activity ?: return

        val nav = nav

        val isTo = nav?.getBoolParam("is_to", false) ?: false

        // The flag is true only when picking the origin, and that is the only case where row 0 is
        // treated as the current location below.
        adapter = VenueSelectAdapter(activity, ArrayList(), !isTo)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)

        adapter.listener = object : VenueSelectAdapter.VenueSelectListener {
            override fun onItemClick(view: View, position: Int) {
                val intent = Intent()
                // when picking the origin, the first row is the current location
                if (!isTo && position == 0) {
                    intent.putExtra("is_to", isTo)
                    intent.putExtra("is_current_loc", true)
                } else {
                    val venue = adapter.getItem(position)
                    intent.putExtra("original_serial", venue.originalSerial)
                    intent.putExtra("name", venue.name)
                    intent.putExtra("is_to", isTo)
                    intent.putExtra("is_current_loc", false)
                }

                // The keyboard is hidden before the activity finishes, while searchBar still has a
                // window token.
                val inputManager =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputManager?.hideSoftInputFromWindow(searchBar.windowToken, 0)

                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }

            // A count of 0 goes through showError with a plain Exception, which maps to the
            // ERROR_GENERIC no-results state.
            override fun onCountChanged(count: Int) {
                if (count == 0) {
                    showError(Exception("No search result"))
                } else {
                    recyclerView.visibility = View.VISIBLE
                    emptyView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Registers two appearances on the same EmptyView, one for each error code, so that showError
     * only has to set the state. This does nothing while the fragment has no context.
     */
    private fun configureEmptyView() {
        context?.let {
            EmptyView.Builder.of(emptyView).apply {
                setStateType(ERROR_GENERIC)
                setIconRes(R.drawable.deepmaps_empty_state_venue_search_no_results)
                setTitle(config.getNoVenuesTitle())
                setSubtitle(config.getNoVenuesBody())
                build()
            }

            EmptyView.Builder.of(emptyView).apply {
                setStateType(ERROR_TECH)
                setIconRes(R.drawable.deepmaps_empty_state_tech_fault)
                setTitle(config.getGenericTitle())
                setSubtitle(config.getGenericBody())
                build()
            }
        }
    }

    /**
     * Subscribers receive regions on the io scheduler, not on the main thread.
     */
    override fun observeMapRegion(): Observable<MapRegionViewModel> {
        return mapRegionSubject.observeOn(Schedulers.io())
    }

    override fun createMvpView(): VenueSelectView {
        return this
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Home triggers back navigation, and the item is still passed on to the superclass.
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun observeFilter(): Observable<VenueFilterViewModel> {
        return filterRelay.observeOn(Schedulers.io())
    }

    private fun emitMapRegion() {
        val nav = nav
        if (nav != null) {
            // A missing map_region_id defaults to 0 and is widened to Long. Nothing is emitted
            // when there are no nav params.
            mapRegionSubject.onNext(MapRegionViewModel(nav.getIntParam("map_region_id", 0).toLong()))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A restored state is used if one was saved; otherwise a fresh state with loading set to
        // true.
        val currentViewState = savedInstanceState?.getParcelable<VenueSelectViewState>("current_state") ?: VenueSelectViewState(
            loading = true
        )
        presenter.render(currentViewState)

        // A restored state that already holds data skips the region emission.
        if (currentViewState.loading) {
            emitMapRegion()
        }
    }

    override fun onDestroyView() {
        // clear() disposes the text subscription but leaves the container usable for the next
        // onViewCreated.
        disposables.clear()
        super.onDestroyView()
    }

    private fun showData(viewModel: VenueSelectViewModel) {
        // A null venue list leaves the adapter untouched. Otherwise the current filter is
        // reapplied, with a null filter treated as an empty string.
        viewModel.venueList?.let {
            adapter.setData(it)
            adapter.filter.filter(viewModel.filter ?: "")
        }
    }

    private fun showLoading() {
        emptyView.state = STATE_LOADING
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showError(error: Throwable?) {
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE

        // Only IllegalArgumentException shows the technical-fault state; any other error, or null,
        // shows the generic state.
        val errorType = when (error) {
            is IllegalArgumentException -> ERROR_TECH
            else -> ERROR_GENERIC
        }

        emptyView.state = errorType
    }

    override fun createPresenter(): VenueSelectPresenter {
        return DefaultVenueSelectPresenter(
            deepMapScreenComponent.deepMapComponent.venueSelectorUseCase
        )
    }

    override fun render(viewState: VenueSelectViewState) {
        this.viewState = viewState

        // Checked in priority order: loading, then data, then error. A state with all three unset
        // changes nothing on screen.
        if (viewState.loading) {
            showLoading()
        } else if (viewState.data != null) {
            showData(viewState.data)
        } else if (viewState.error != null) {
            showError(viewState.error)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("current_state", viewState)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Codes passed to EmptyView.state; the two error codes match those set up in
         * configureEmptyView.
         */
        private const val STATE_LOADING = 1
        private const val ERROR_TECH = 0
        private const val ERROR_GENERIC = 123
    }
}
