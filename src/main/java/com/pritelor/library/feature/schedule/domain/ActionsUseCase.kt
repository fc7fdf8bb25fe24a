/*
 * Attaches action models to lists of schedule items and keeps them current, working as an Rx
 * transformer. Each upstream list is first emitted unchanged. Then every ActionClonable item gets
 * its default actions. After that, a merged stream of loaded, reactively pushed and locally
 * invoked actions is folded into an ActionState, and a snapshot is emitted after each non-empty
 * result. Local invocations arrive through the Observer side, which feeds a BehaviorSubject, and
 * disposing the use case disposes the subscriptions received there.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.integration.domain.ActionDefaultUseCase
import com.pritelor.actions.integration.domain.ActionLoadUseCase
import com.pritelor.actions.integration.domain.ActionReactiveUseCase
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.domain.model.ActionClonable
import com.pritelor.library.feature.schedule.domain.model.TemporalScheduleItem

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

internal typealias SessionId = ObjectIdentifier
/**
 * Keys an action by its type and its session, so one session holds at most one model per type.
 */
internal typealias ActionModelIdentifier = Pair<ActionType, SessionId>

open class ActionsUseCase(
    protected open val actionTypes: Set<ActionType>,
    protected open val actionDefaultUseCase: ActionDefaultUseCase,
    protected open val actionLoadUseCase: ActionLoadUseCase,
    protected open val actionReactiveUseCase: ActionReactiveUseCase,
    protected open val scheduler: Scheduler = Schedulers.io()
) : ObservableTransformer<List<TemporalScheduleItem>, List<TemporalScheduleItem>>, Observer<ActionModel>, Disposable {
    protected sealed class ActionResult {
        abstract val actionModels: List<ActionModel>

        data class Base(
            override val actionModels: List<ActionModel>
        ) : ActionResult()

        data class Reactive(
            override val actionModels: List<ActionModel>
        ) : ActionResult()
    }

    // Holds the current items by id and every model received reactively or by invocation; scan
    // mutates this one instance in place, so each emission is a fresh list built by flatten over
    // the same maps.
    protected data class ActionState(
        private val actionableItems: MutableMap<SessionId, TemporalScheduleItem>,
        private val reactive: MutableMap<ActionModelIdentifier, ActionModel> = mutableMapOf()
    ) {
        fun update(result: ActionResult) {
            val updates = mutableListOf<ActionModel>()
            // Within one result, models with the same type and session collapse to the last one.
            val newModels = result.actionModels
                .map { (it.type to it.identifier) to it }
                .toMap()

            when (result) {
                is ActionResult.Base -> {
                    // Example: with (T, s1) already received reactively, a loaded batch of (T, s1)
                    // and (T, s2) applies only (T, s2).
                    if (reactive.isEmpty()) {
                        updates.addAll(newModels.values)
                    } else {
                        // Actions already received reactively are newer than the loaded ones
                        newModels
                            .filter { !reactive.containsKey(it.key) }
                            .map { updates.add(it.value) }
                    }
                }
                is ActionResult.Reactive -> {
                    // Invocation results are recorded here too, so a later load never overwrites
                    // them either.
                    reactive.putAll(newModels)
                    updates.addAll(newModels.values)
                }
            }

            updates.forEach { actionModel ->
                val sessionId = actionModel.identifier
                val actionableItem = actionableItems[sessionId]
                val clonable = actionableItem as? ActionClonable
                // Only types the item already carries are replaced; a model for an unknown
                // session, a non-clonable item or a type absent from the item's actions changes
                // nothing.
                val updatedItem = clonable
                    ?.actions
                    ?.takeIf { actions -> actions.containsKey(actionModel.type) }
                    ?.let { actions ->
                        val mutableActions = actions.toMutableMap()
                        mutableActions[actionModel.type] = actionModel
                        val updated = clonable.withActions(mutableActions)

                        (updated as? TemporalScheduleItem) ?: actionableItem
                    }

                if (updatedItem != null) {
                    actionableItems[sessionId] = updatedItem
                }
            }
        }

        /**
         * Keeps the order of the list given to updatedActionableTemporalItems, since the map is
         * built from it in order; items sharing an id appear once, as the last one.
         */
        fun flatten(): List<TemporalScheduleItem> {
            return actionableItems.values.toList()
        }
    }

    // Replays the latest invocation to each new pipeline, so after an upstream switch the last
    // invoked action is applied to the new items.
    private val actionInvocationUpdates = BehaviorSubject.create<ActionModel>()
    private val disposables = CompositeDisposable()

    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<TemporalScheduleItem>> {
        // With no action types there is nothing to load, so items pass through untouched.
        return if (actionTypes.isNotEmpty()) {
            // startWith shows the items at once while defaults load, and switchMap cancels the
            // running pipeline when a new list arrives.
            upstream
                .switchMap { sessions ->
                    defaultActions(sessions)
                        .toObservable()
                        .switchMap { updatedActionableTemporalItems(it) }
                        .startWith(sessions)
                }
        } else {
            upstream
        }
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    // Storing the disposable lets dispose cancel the source feeding invocations.
    override fun onSubscribe(d: Disposable) {
        actionInvocationUpdates.onSubscribe(d)
        disposables.add(d)
    }

    override fun onNext(t: ActionModel) {
        actionInvocationUpdates.onNext(t)
    }

    // Termination is not forwarded, so the subject stays open for later pipelines.
    override fun onComplete() {}

    override fun onError(e: Throwable) {}

    protected open fun invocationActions(): Observable<ActionResult.Reactive> {
        return actionInvocationUpdates
            .map { ActionResult.Reactive(listOf(it)) }
    }

    protected open fun reactiveActions(): Observable<ActionResult.Reactive> {
        // Updates are grouped into 500 ms windows on scheduler and empty windows are dropped, so
        // three updates within one window yield one Reactive result with three models.
        return actionReactiveUseCase
            .getUpdates(actionTypes)
            .buffer(500, TimeUnit.MILLISECONDS, scheduler)
            .filter { it.isNotEmpty() }
            .map { ActionResult.Reactive(it) }
    }

    protected open fun defaultActions(sessions: List<TemporalScheduleItem>): Single<List<TemporalScheduleItem>> {
        // concatMap fetches defaults one session at a time and keeps the input order, while
        // non-clonable items pass through; duplicate types in a default list keep the last model.
        return Observable.fromIterable(sessions)
            .concatMap { session ->
                if (session is ActionClonable) {
                    actionDefaultUseCase
                        .getDefaultActions(actionTypes, session.id)
                        .map { actions ->
                            val actionsPairs = actions.map { it.type to it }.toMap()

                            (session.withActions(actionsPairs) as? TemporalScheduleItem)
                                ?: session
                        }
                        .toObservable()
                } else {
                    Observable.just(session)
                }
            }
            .toList()
    }

    protected open fun baseActions(actionableItems: List<TemporalScheduleItem>): Observable<ActionResult.Base> {
        // Ids of all items, actionable or not, go into one load request.
        val ids = actionableItems.map { it.id }

        return actionLoadUseCase
            .getActions(actionTypes, ids)
            .map { ActionResult.Base(it) }
    }

    protected open fun updatedActionableTemporalItems(defaultSessions: List<TemporalScheduleItem>): Observable<List<TemporalScheduleItem>> {
        val state = defaultSessions
            .map { it.id to it }
            .toMap()

        val baseResults = baseActions(defaultSessions)
            .subscribeOn(scheduler)
        val reactiveResults = reactiveActions()
            .subscribeOn(scheduler)
        val invocationResults = invocationActions()
            .subscribeOn(scheduler)

        // scan emits its seed first, so defaulted items appear before any load finishes; empty
        // results are filtered out so they yield no repeated snapshot.
        return Observable.merge(baseResults, reactiveResults, invocationResults)
            .filter { it.actionModels.isNotEmpty() }
            .scan(
                ActionState(state.toMutableMap()),
                { acc, act -> acc.apply { update(act) } }
            )
            .map { it.flatten() }
    }
}
