package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.canTakeOver
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.NextPositionIdsGenerator
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdater
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 *
 * Default MVI Schedule View Model implementation.
 *
 * @param actionComponent the [ActionComponent]
 * @param scheduleAppComponent the [ScheduleAppComponent]
 * @param transformer the [ScheduleViewModelTransformer]
 *
 */
internal open class DefaultMviScheduleViewModel(
        actionComponent: ActionComponent,
        scheduleAppComponent: ScheduleAppComponent,
        transformer: ScheduleViewModelTransformer
) : MviScheduleViewModel(scheduleAppComponent, transformer) {

    /**
     * The action registry instance
     */
    protected val actionRegistry: ActionRegistry = actionComponent.registry

    /**
     * The [ActionsUseCase]
     */
    private val actionsUseCase: ActionsUseCase = scheduleAppComponent.actionsUseCase

    /**
     * The [ActionInvocationUseCase]
     */
    private val actionInvocationUseCase : ActionInvocationUseCase = actionComponent.createInvocationUseCase()

    /**
     *
     * Invokes an action
     *
     * @param actionModel the [ActionModel] to invoke
     * @return an [Observable] of [PartialScheduleViewState]
     *
     */
    protected open fun invokeAction(actionModel: ActionModel): Observable<PartialScheduleViewState> {
        // publish().autoConnect(2) runs the invocation once, and only after both the actions use
        // case and the caller's subscriber are attached, so both see the same emissions; nothing
        // runs until the returned observable is subscribed.
        return actionInvocationUseCase.invokeAction(actionModel)
                .publish()
                .autoConnect(2)
                .also {
                    // Subscribe the action use case
                    it.subscribe(actionsUseCase)
                }
                .filter {
                    // Only actions the registry can take over become partial states; the rest
                    // reach only the actions use case.
                    actionRegistry.canTakeOver(it)
                }
                .map<PartialScheduleViewState> { PartialScheduleViewState.AddTakeOverAction(it) }
                // We do nothing on errors
                .onErrorResumeNext(Observable.empty<PartialScheduleViewState>())
    }

    /**
     *
     * Loads the schedule
     *
     * @return an [Observable] of [PartialScheduleViewState]
     *
     */
    protected open fun loadSchedule(): Observable<PartialScheduleViewState> {
        // The root uses replay(1).autoConnect() so the days and pages branches share one
        // subscription to the temporal items, and a later subscriber still gets the latest list.
        val allTemporalItemsUseCase = scheduleAppComponent.allTemporalItemsUseCase
        val pagesUseCase = scheduleAppComponent.pagesUseCase
        val allDaysUseCase = scheduleAppComponent.allDaysUseCase
        val authUseCase = scheduleAppComponent.authUseCase

        // Get the source of temporal items
        val rootObservable = allTemporalItemsUseCase
                .observeTemporalItems()
                .replay(1).autoConnect()

        // Get all the event days
        val allDaysObservable = rootObservable
                .compose(allDaysUseCase)
                .map { daysList ->
                    daysList.map {
                        transformer.transformEventDay(it)
                    }
                }

        // Get an observable list of pages
        val allPagesObservable = rootObservable
                .compose(actionsUseCase)
                .compose(pagesUseCase)
                .compose(transformer.createPageTransformer())

        // withLatestFrom emits only on a pages emission: pages arriving before any days list are
        // dropped, and a new days list alone does not produce a state. After an error the stream
        // ends with a single Error state.
        return allPagesObservable
                .withLatestFrom(allDaysObservable)
                .map { (pages, days) ->

                    // Get our auth state
                    val authState = authUseCase.authState

                    // The auth state is read once per pages emission, and later changes arrive
                    // through the AuthChange intent. An empty page list yields Empty, whatever the
                    // days hold.
                    if (pages.isEmpty()) {
                        PartialScheduleViewState.Empty()
                    } else {
                        val model = ScheduleDataViewModel(
                                days = days,
                                pages = pages
                        )

                        // A null position starts the updater with no viewport position, using the
                        // current time in the configured zone.
                        val updater = createPositionUpdater(null)

                        // Set the data
                        PartialScheduleViewState.Data(
                                data = model,
                                positionUpdater = updater,
                                authState = authState
                        )
                    }
                }
                .startWith(PartialScheduleViewState.Loading())
                .onErrorReturn { PartialScheduleViewState.Error(it) }
    }

    /**
     *
     * Updates the current position of the viewport
     *
     * @param intent the [UpdatePosition] intent
     * @return an [Observable] of [PartialScheduleViewState]
     *
     */
    protected open fun updatePosition(intent: MviScheduleIntent.UpdatePosition): Observable<PartialScheduleViewState> {
        // defer builds the updater, and so reads the current time, at subscription on the io
        // scheduler rather than when mapIntent assembles the chain.
        return Observable
                .defer {
                    Observable.just(PartialScheduleViewState.Position(createPositionUpdater(intent.position)))
                }
    }

    /**
     *
     * Maps a [ActionModel] to an action takeover Partial
     *
     * @param actionModel the [ActionModel] to take over
     * @return an [Observable] of [PartialScheduleViewState]
     *
     */
    protected open fun activeActionTakeOver(actionModel: ActionModel): Observable<PartialScheduleViewState> {
        return Observable.just(PartialScheduleViewState.ActiveActionTakeOver(actionModel))
    }

    /**
     *
     * Maps a [ConsumeTakeOverAction] intent to a [PartialScheduleViewState] when it's consumed.
     *
     * @param intent the [ConsumeTakeOverAction] to map
     * @return an [Observable] of [PartialScheduleViewState]
     *
     */
    protected open fun consumeTakeOverAction(intent: MviScheduleIntent.ConsumeTakeOverAction): Observable<PartialScheduleViewState> =
            invokeAction(intent.nextAction)
                    .startWith(PartialScheduleViewState.TakeOverActionConsumed(intent.takeOverAction))

    /**
     *
     * Creates the position updater task
     *
     * @param model the model
     * @return the [PositionUpdater]
     *
     */
    protected open fun createPositionUpdater(model: PositionViewModel?) : PositionUpdater {
        // Get the current time as default parameter
        val nowTime = ZonedDateTime.now(ZoneId.of(scheduleAppComponent.config.defaultTimezone))

        // Position view model generator
        val generator = NextPositionIdsGenerator(nowTime)

        // Return the position updater object
        return PositionUpdater(generator, model)
    }

    /**
     *
     * Updates the current [AuthState]
     *
     * @param intent the [AuthChange] intent
     * @return Observable of [PartialScheduleViewState]
     *
     */
    protected open fun authChange(intent: MviScheduleIntent.AuthChange): Observable<PartialScheduleViewState> {
        return Observable.just(PartialScheduleViewState.AuthStateChange(intent.state))
    }

    /**
     *
     * Maps from [MviScheduleIntent] intents to [PartialScheduleViewState] partial states.
     *
     * @param intent the [MviScheduleIntent]
     * @return [Observable] of [PartialScheduleViewState]
     *
     */
    override fun mapIntent(intent: MviScheduleIntent): Observable<PartialScheduleViewState> {
        // subscribeOn(io) moves the subscription work of every intent, including the load and the
        // deferred position updater, off the caller's thread.
        return when (intent) {
            is MviScheduleIntent.Load -> loadSchedule()
            is MviScheduleIntent.UpdatePosition -> updatePosition(intent)
            is MviScheduleIntent.Action -> invokeAction(intent.actionModel)
            is MviScheduleIntent.ActiveTakeOverAction -> activeActionTakeOver(intent.actionModel)
            is MviScheduleIntent.ConsumeTakeOverAction -> consumeTakeOverAction(intent)
            is MviScheduleIntent.AuthChange -> authChange(intent)
        }.subscribeOn(Schedulers.io())
    }

    /**
     *
     * Returns the initial intent that the MVI loop should emit
     *
     * @return the initial [MviScheduleIntent]
     *
     */
    override fun getInitialIntent(): MviScheduleIntent {
        return MviScheduleIntent.Load
    }

    /**
     *
     * Returns the initial [ScheduleViewState]
     *
     * @return the [ScheduleViewState]
     *
     */
    override fun getInitialState(): ScheduleViewState {
        // Starts as loading to match the Loading partial state that loadSchedule emits first.
        return ScheduleViewState(loading = true)
    }

    /**
     *
     * Disposes of all the resources within the ViewModel
     *
     */
    override fun onCleared() {
        super.onCleared()

        // The actions use case is subscribed directly in invokeAction, outside the returned
        // chains, so it is disposed separately here.
        actionsUseCase.dispose()
    }
}
