/*
 * A survey screen that works out which object its surveys belong to from the navigation parameters
 * and sends that object to the presenter over a BehaviorSubject. It then draws each
 * SurveyViewState the presenter pushes back, as either a list of survey items or one EmptyView
 * state. The presenter reads four streams from it, all moved onto the io scheduler: linked
 * objects, login results, answers and submits. Both components must be assigned before the
 * presenter is built, because createPresenter reads them. The first visible row is saved across
 * recreation and scrolled back to once data arrives.
 */
package com.pritelor.library.feature.surveys.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.domain.LoginInteractor
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.state.SurveyViewState
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class SurveyFragment : MVPAzimovFragmentImpl<SurveyView, SurveyPresenter>(), SurveyView {

    private val surveyAdapter = SurveyAdapter()
    private lateinit var surveysComponent: SurveysComponent
    private lateinit var surveysAppComponent: SurveysAppComponent

    /**
     * Bundle key for the first visible adapter position, written in onSaveInstanceState and read
     * in onActivityCreated.
     */
    private val savedPositionKey = "SurveyFragment.RecyclerView.LastItemPosition"
    private val noPosition = RecyclerView.NO_POSITION
    /**
     * Row to scroll to after the next non-empty render. It is reset to NO_POSITION once used, so
     * later renders keep the user's scroll.
     */
    private var pendingScrollPosition = noPosition

    private lateinit var linkedObject: LinkedObjectViewModel
    /**
     * Carries linked objects to observeLinkedObjects. As a BehaviorSubject it replays the last
     * value, so a subscriber that arrives after publishLinkedObject still gets it.
     */
    private val showLoading = BehaviorSubject.create<LinkedObjectViewModel>()
    /**
     * Emits true when attendee activation is cancelled or declined, and is exposed through
     * observeLoading.
     */
    private val showLogin = BehaviorSubject.create<Boolean>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var emptyView: EmptyView

    override fun observeSubmits(): Observable<SurveySubmitViewModel> {
        // Adapter events are delivered on io threads, so consumers must not touch views directly.
        return surveyAdapter.getSubmitObservable().observeOn(Schedulers.io())
    }

    override fun observeAnswers(): Observable<AnswerViewModel<*>> {
        return surveyAdapter.getAnswerObservable().observeOn(Schedulers.io())
    }

    override fun createMvpView(): SurveyView = getSurveyView()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both components are assigned before super.onCreate, so they are ready when
        // createPresenter reads them.
        surveysComponent = Product.getInstance().getScreenComponent(SurveysComponent::class.java) as SurveysComponent
        surveysAppComponent = Product.getInstance().getAppComponent(SurveysAppComponent::class.java) as SurveysAppComponent
        super.onCreate(savedInstanceState)

        // If nav is null, linkedObject stays uninitialized and publishLinkedObject publishes
        // nothing.
        nav?.let{
            val objtypes = it.getParam("obj_types")
            val id = it.getParam("id")

            // A blank obj_types falls back to "event" and a blank id to the app's event id. For
            // example, with both blank the survey links to type "event" and appInfo.eventCode.
            val type = if (objtypes.isNotEmpty()) {
                objtypes
            }else{
                "event"
            }
            val identifier = if (id.isNotEmpty()) {
                id
            }else{
                // Falls back to an empty id when the app info has no eventCode.
                Product.getInstance().getAppComponent(AppInfoProvider::class.java).let {
                    it as AppInfoProvider
                    it.appInfo.eventCode.orEmpty()
                }
            }
            linkedObject = LinkedObjectViewModel(type = type, id = identifier)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_survey, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreate has already set linkedObject at this point, so the presenter gets the object as
        // soon as it subscribes.
        publishLinkedObject()
        // Without a saved bundle, as on a first launch, no restore is pending.
        pendingScrollPosition = savedInstanceState?.getInt(savedPositionKey, noPosition) ?: noPosition
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context)
        layoutManager.setItemPrefetchEnabled(true)
        layoutManager.findFirstVisibleItemPosition()

        recyclerView = view.findViewById(R.id.rv_surveys)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = surveyAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.preserveFocusAfterLayout = true
        recyclerView.addItemDecoration(SurveyItemDecoration(requireContext()))

        emptyView = view.findViewById(R.id.ev_surveys)
        configureEmptyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores -1 (NO_POSITION) when no row is visible; showSurveys then ignores it.
        outState.putInt(savedPositionKey, layoutManager.findFirstVisibleItemPosition())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is a fragment field and outlives the view, so it is cleared here rather than
        // in onDestroyView.
        surveyAdapter.clear()
    }

    private val retryClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            // The result of activation comes back through the listener, which either republishes
            // the linked object or signals login.
            AttendeeApi.getInstance().activate(activity, createAttendeeListener())
        }
    }

    // Empty view states: 0 empty, -1 failure, 1 loading, 2 login required
    private fun configureEmptyView() {
        val config = surveysComponent.createScreenConfig()

        EmptyView.Builder.of(emptyView).apply {
            setStateType(0)
            setTitle(config.emptyViewEmptyTitle())
            setSubtitle(config.emptyViewEmptySubtitle())

            build()
        }

        EmptyView.Builder.of(emptyView).apply {
            setStateType(-1)
            setTitle(config.emptyViewErrorTitle())
            setSubtitle(config.emptyViewErrorSubtitle())

            build()
        }

        EmptyView.Builder.of(emptyView).apply {
            setStateType(2)
            // The icon is null when the fragment is detached and has no context.
            setIcon(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_survey_default) })
            setTitle(config.emptyViewLoginTitle())
            setSubtitle(config.emptyViewLoginSubtitle())
            setButton(retryClickListener, config.emptyViewLoginCallToAction())

            build()
        }
    }

    private fun publishLinkedObject() {
        if (::linkedObject.isInitialized) showLoading.onNext(linkedObject)
    }

    private fun createAttendeeListener() = object : AttendeeApi.OnAttendeeActivatedListener {
        override fun onActivated(prevSyced: Boolean) {
            // On success the current linked object is emitted again through observeLinkedObjects.
            Util.runOnMainThread {
                publishLinkedObject()
            }
        }

        override fun onCancel() {
            Util.runOnMainThread {
                showLogin.onNext(true)
            }
        }

        override fun onDeclined() {
            Util.runOnMainThread {
                showLogin.onNext(true)
            }
        }
    }

    override fun render(viewState: SurveyViewState) {
        // Branch order decides priority: login, then loading, then error, then data. For example,
        // a state with login and loading both true shows login state 2. The last branch always
        // matches when it is reached.
        when {
            (viewState.login) -> {
                showConnectionErrorState()
            }
            (viewState.loading) -> {
                showLoadingState()
            }
            (viewState.error != null) -> {
                showFailureState()
            }
            (viewState.data.isEmpty()) -> {
                showEmptyState()
            }
            (viewState.data.isNotEmpty()) -> {
                showSurveys(viewState.data)
            }
        }
    }

    private fun showEmptyState() {
        emptyView.state = 0
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showLoadingState() {
        emptyView.state = 1
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showFailureState() {
        emptyView.state = -1
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showSurveys(items: List<SurveyItemViewModel>) {
        // Resets the empty view to state 0 before hiding it, so a later show starts from the plain
        // empty state.
        emptyView.state = 0
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        surveyAdapter.setSurveyItems(items)

        // The check skips both NO_POSITION and row 0, which is already the top after a new list is
        // set. For example, a saved 5 scrolls row 5 to the top once and then clears the pending
        // value.
        if (pendingScrollPosition > 0) {
            layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0)
            pendingScrollPosition = noPosition
        }
    }

    private fun showConnectionErrorState() {
        emptyView.state = 2
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    override fun observeLoading(): Observable<Boolean> {
        // Login results, not a loading flag, are what feed this stream.
        return showLogin.observeOn(Schedulers.io())
    }

    override fun observeLinkedObjects(): Observable<LinkedObjectViewModel> {
        return showLoading.observeOn(Schedulers.io())
    }

    override fun createPresenter(): SurveyPresenter {
        // The presenter gets the app component, a new LoginInteractor and a transformer built from
        // a fresh screen config.
        return DefaultSurveyPresenter(
                surveysAppComponent,
                LoginInteractor(),
                SurveyItemViewModelTransformer(surveysComponent.createScreenConfig())
        )
    }

    protected fun getSurveyView(): SurveyView = this
}
