/*
 * Shows a single action inside a details screen. When a provider exists for the action type, it
 * loads the action model on the IO scheduler and binds it to an ActionView on the main thread.
 * After a click, it rebinds every model the invocation use case emits. loadModel and observeAction
 * both feed bindAction, which may pass the action back to observeAction through
 * takeOverIfPossible. All subscriptions share one CompositeDisposable, which onCreate and
 * onDestroy clear.
 */
package com.pritelor.actions.integration.view

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.createViewDefinition
import com.pritelor.actions.takeOverIfPossible
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.Product
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.interfaces.LifeCycleDispatcher
import com.selbero.azimov.interfaces.LifeCycleObserver
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class ActionDetailSection(
    actionType: ActionType,
    sectionInfo: Cursor, view: DetailsView, dataObject: DataObject
) : DetailsSectionImpl(sectionInfo, view, dataObject), LifeCycleObserver {

    protected val logTag: String = "ActionDetailSection::${actionType.name}"

    private val component: ActionComponent =
        Product.getInstance().getAppComponent(ActionComponent::class.java)
    protected val registry = component.registry
    /**
     * Null when no provider handles this action type. createSectionView then skips loading entirely.
     */
    protected val provider = registry.getProvider(actionType)

    private val disposables = CompositeDisposable()

    protected open fun loadModel() {
        // Completes empty when there is no provider or fetchById returns null, so bindAction is
        // not called and the view keeps its initial state. A thrown error is only logged.
        disposables.add(
            Maybe.create<ActionModel> { emitter ->
                val action = provider?.actionSource?.fetchById(createIdentifier(dataObject))

                action?.let { emitter.onSuccess(it) }
                // Maybe ignores this call after onSuccess, so it only matters in the empty case.
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).subscribe(
                { action -> bindAction(action) },
                { error -> Log.verbose(logTag, error.message) }
            )
        )
    }

    override fun createSectionView(parent: ViewGroup): View =
        if (provider != null) {

            loadModel()

            ActionView(parent.context)
                .apply {
                    // Each click starts a new invocation subscription, and its emissions rebind
                    // this same view.
                    actionOnClickListener = { action -> observeAction(action) }
                }
        } else {
            View(parent.context)
        }

    protected open fun observeAction(action: ActionModel) {

        disposables.add(
            component.createInvocationUseCase().invokeAction(action)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { model -> bindAction(model) },
                    { error -> Log.verbose(logTag, error.message) }
                )
        )
    }

    protected open fun bindAction(action: ActionModel) {
        // Results arrive on an IO thread, so all view work is posted to the main thread.
        Util.runOnMainThread(Runnable {
            activity?.let { activity ->
                registry.takeOverIfPossible(activity, action) {
                    observeAction(it)
                }
            }

            (view as? ActionView)?.setViewDefinition(
                registry.createViewDefinition(ActionViewStyle.Large, action))
        })
    }

    private fun createIdentifier(data: DataObject) = ObjectIdentifier(
        ObjectType(
            data.canonicalType,
            data.detailsDisplayType
        ),
        "${data.objectId}"
    )

    override fun handleBack(): Boolean = false

    override fun onCreate() {
        // Unlike dispose, clear leaves the container usable, so later loads can still be added to
        // it.
        disposables.clear()
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
        // Clearing here disposes pending loads and invocations, so no bindAction runs against a
        // destroyed section.
        LifeCycleDispatcher.dispatchPause(this)
        disposables.clear()
    }

    override fun onRestore(savedInstanceState: Bundle) {
    }

    override fun onSave(outState: Bundle) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }
}
