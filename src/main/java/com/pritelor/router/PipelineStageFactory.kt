/*
 * Builds named routing pipeline stages, each a function that takes a RoutingContext and emits an
 * Observable of an updated, failed or cancelled context. Stages pass results to each other only
 * through the context's data map: "currentEvent", "pid", "passwordlessLoginRequired" and
 * "firstScreenUri" are written by some stages and read by others. A stage that needs a key no
 * earlier stage has set emits a context failed with InvalidRoutingContextStateException rather
 * than an Observable error. Several stages also change global state through Model, PrefsCache and
 * Loader, or show UI through the activity held weakly under "currentActivity". Stages that wait on
 * a dialog, authentication or a network login emit their single result from that callback through
 * Observable.create.
 */
package com.pritelor.router

import androidx.fragment.app.FragmentActivity
import com.pritelor.config.CONFIG
import com.pritelor.config.SEMANTICS
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.multievent.MEGComponent
import com.pritelor.multievent.data.EventDTOUtil
import com.pritelor.router.data.PipelineStage
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.cancelled
import com.pritelor.router.data.failed
import com.pritelor.router.error.InvalidRoutingContextStateException
import com.pritelor.router.error.PipelineStageFailedException
import com.pritelor.router.error.PipelineStageFailureCause
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.controllers.DialogController
import com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.Database
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.Pid
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.model.baseDb.CachePidTable
import com.selbero.azimov.registration.RegistrationController
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.alert.AlertUtil
import io.reactivex.Observable
import java.lang.ref.WeakReference

class PipelineStageFactory {
    /**
     * The builders live on the companion object Factory, so callers use them as
     * PipelineStageFactory.createXxxStage() without an instance.
     */
    companion object Factory {

        /**
         * Adds the currently selected event, if any, to the routing context.
         */
        fun createCurrentEventStage() = PipelineStage("Get currently selected event") {
            // A null or empty name means no event is selected, so the context is passed on
            // unchanged.
            val currentEvent = Model.getDbName()

            if (!currentEvent.isNullOrEmpty()) {
                Observable.just(it.withUpdates(mapOf("currentEvent" to currentEvent)))
            } else {
                Observable.just(it)
            }
        }

        /**
         * Deselects the current event when the requested event code differs from it.
         */
        fun createDeselectEventStage() = PipelineStage("Deselect current event") { routingContext ->

            val data = routingContext.data

            // Deselection happens only when both keys are present and differ. For example,
            // currentEvent "A" with eventCode "B" deselects, while equal values or a missing key
            // pass the context through.
            if (data["currentEvent"] != null && data["eventCode"] != null && data["currentEvent"] != data["eventCode"]) {
                // need to log out, if the sync account is enabled and the flavor has multi-profile
                if (AttendeeApi.getInstance().hasSyncAccount() && CONFIG.attendeeMultiProfile() && !Product.getInstance().isCustomFlagSet) {

                    // Nothing is emitted until the logout dialog's listener runs, and the dialog
                    // is only created when the Observable is subscribed.
                    Observable.create<RoutingContext> { emitter ->
                        val dialog = DialogController.createLogoutDialogWithOptions(false, SEMANTICS.logoutSwitchEvents(), true) as LogoutDialog_Fragment

                        dialog.setListener(OnFinishListener { success ->
                            if (success == true) {
                                // Clearing the cache, the selected database and the startup flag,
                                // then nulling "currentEvent", makes selectEventAction treat the
                                // run as having no event selected.
                                PrefsCache.getInstance().clear()
                                Model.resetDbName()
                                Loader.startupComplete = false

                                emitter.onNext(routingContext.withUpdates(mapOf("currentEvent" to null)))
                            } else {
                                // A refusal yields a cancelled context, not a failed one.
                                emitter.onNext(routingContext.cancelled("User cancelled"))
                            }

                            emitter.onComplete()
                        })
                    }
                } else {
                    // This is the same reset without a prompt: it runs when there is no sync
                    // account, multi-profile is off, or the custom flag is set.
                    PrefsCache.getInstance().clear()
                    Model.resetDbName()
                    Loader.startupComplete = false

                    Observable.just(routingContext.withUpdates(mapOf("currentEvent" to null)))
                }
            } else {
                Observable.just(routingContext)
            }
        }

        /**
         * Check if event exists. Sets Pid key.
         */
        fun createEventExistsStage() = PipelineStage("Check if event exists") { routingContext ->

            if (routingContext.data["eventCode"] == null) {
                // A missing eventCode is reported as a failed context value, so the stream itself
                // does not error.
                Observable.just(routingContext.failed(InvalidRoutingContextStateException("eventCode key not populated.")))
            } else {
                val eventCode = routingContext.data["eventCode"] as String

                // A found event is converted to a Pid and stored under "pid", which the login,
                // coming-soon and select stages require.
                Product.getInstance().getAppComponent(MEGComponent::class.java).createEventUseCase()
                        .findEvent(eventCode)
                        .map<RoutingContext> {
                            routingContext.withUpdates(mapOf("pid" to EventDTOUtil.toPid(it)))
                        }
                        .toSingle()
                        .onErrorReturnItem(routingContext.failed(PipelineStageFailedException("Could not find event code specified in deeplink.", PipelineStageFailureCause.EventDoesNotExist)))
                        .toObservable()
            }
        }

        /**
         * The stage prompts for login only when the event needs it and no token is stored for its
         * id. Otherwise it passes the context through.
         */
        fun createEventLoginRequiredStage() = PipelineStage("Check if event requires login and prompt user") { routingContext ->

            if (routingContext.data["pid"] == null) {
                Observable.just(routingContext.failed(InvalidRoutingContextStateException("pid key not populated.")))
            } else {
                Observable.create<RoutingContext> {
                    // The activity is held by a WeakReference. If it has been collected, the stage
                    // fails instead of showing a login UI.
                    val activity = (routingContext.data["currentActivity"] as? WeakReference<*>)
                            ?.get() as FragmentActivity?

                    if (activity == null) {
                        it.onNext(routingContext.failed(InvalidRoutingContextStateException("Reference to activity lost.")))
                        it.onComplete()
                    } else {
                        val pid = routingContext.data["pid"] as Pid

                        if (pid.needsLogin() && !Sync.hasToken(pid.id)) {
                            // "rawPath" must hold a String here, because it is cast directly.
                            val path = routingContext.data["rawPath"] as String
                            // For example, rawPath "/magic-link/x" with both "token" and "refresh"
                            // present skips the prompt and sets a flag. selectEventAction then
                            // logs in with those tokens.
                            if (path.startsWith("/magic-link") && routingContext.data.containsKey("token") && routingContext.data.containsKey("refresh")) {
                                it.onNext(routingContext.withUpdates(mapOf("passwordlessLoginRequired" to true)))
                                it.onComplete()
                            } else {
                                // Emission waits for the authenticate callback, which emits the
                                // context unchanged.
                                pid.authenticate(activity, true) {
                                    it.onNext(routingContext)
                                    it.onComplete()
                                }
                            }
                        } else {
                            it.onNext(routingContext)
                            it.onComplete()
                        }
                    }
                }
            }
        }

        /**
         * The stage takes the first navigation use case, asks it for the default item and stores
         * that item's uri string. If no item is found, toSingle(routingContext) emits the original
         * context, and errors are not caught here.
         */
        fun createGetFirstScreenPipelineStage() = PipelineStage("Get First Screen for Event") { routingContext ->
            Product.getInstance().getAppComponent(NavigationComponent::class.java).navigationUseCase.firstElement().flatMap { navigationUseCase ->
                navigationUseCase.getDefaultNavigationItem()
            }.map { firstScreen ->
                routingContext.withUpdates(mapOf("firstScreenUri" to firstScreen.uri.toString()))
            }.toSingle(routingContext).toObservable()
        }

        /**
         * This stage delegates to selectEventAction through a function reference.
         */
        fun createSelectEventStage() = PipelineStage("Select event", ::selectEventAction)

        fun createComingSoonStage() = PipelineStage("Check if event is coming soon") { routingContext ->
            if (routingContext.data["pid"] == null) {
                Observable.just(routingContext.failed(InvalidRoutingContextStateException("pid key not populated.")))
            } else {
                val pid = routingContext.data["pid"] as Pid

                // Only active == 1 passes. A value of 0, or any other value, fails with cause
                // EventIsNotActive.
                if (pid.active == 1) {
                    Observable.just(routingContext)
                } else {
                    Observable.just(routingContext.failed(PipelineStageFailedException("Event code is not active.", PipelineStageFailureCause.EventIsNotActive)))
                }
            }
        }

        /**
         * If no event is selected, selects the event from the pid key.
         * Then runs the passwordless login when it is required.
         */
        private fun selectEventAction(routingContext: RoutingContext): Observable<RoutingContext> {

            // This is the same context under another name; both names are used below.
            val appComponent = routingContext

            var tempApp: RoutingContext

            // if no event is selected
            if (appComponent.data["currentEvent"] == null) {

                // Both keys are checked before any global state is changed, so an early failure
                // leaves the selection untouched.
                if (routingContext.data["pid"] == null) {
                    return Observable.just(routingContext.failed(InvalidRoutingContextStateException("pid key not populated.")))
                }
                if (routingContext.data["currentActivity"] == null) {
                    return Observable.just(routingContext.failed(InvalidRoutingContextStateException("currentActivity key not populated.")))
                }

                val pid = routingContext.data["pid"] as Pid
                val activity = (routingContext.data["currentActivity"] as? WeakReference<*>)
                        ?.get() as FragmentActivity?
                        ?: return Observable.just(routingContext.failed(InvalidRoutingContextStateException("Reference to FragmentActivity was lost.")))

                val context = activity.applicationContext

                // The event is selected globally before its database is loaded. The offline
                // failure path below undoes this with resetDbName.
                Model.setDbName(pid.id)
                Model.setCurrentPidOriginalId(pid.originalId)

                Product.getInstance().recoverPassword(pid)
                CachePidTable.getInstance(context).updateAccessTimestamp(pid.id)

                // reset any pending registrations
                RegistrationController.getInstance().reset()

                // try to load the database, if we fail then ensure we are not supposed to be online
                if (!Database.loadDatabase(context)) {
                    // A database that fails to load is tolerated while online. For example, a
                    // failed load while online continues with "currentEvent" set to pid.id, and
                    // only a failed load while offline resets the selection and fails.
                    val networkInfo = NetworkUtil.isOnline()

                    if (!networkInfo) {
                        // show a message, reset and then bail out
                        AlertUtil.newToastBuilder().setText(R.string.internet_connection_required).show()

                        // set the db to nothing
                        Model.resetDbName()

                        return Observable.just(routingContext.failed(PipelineStageFailedException("Event code is not available offline")))
                    }
                }

                // The stage records the newly selected event so that later stages see it as
                // current.
                tempApp = routingContext.withUpdates(mapOf("currentEvent" to pid.id))
            } else {
                // When an event is already selected, no Model or cache changes are made.
                tempApp = appComponent
            }

            // Only the presence of the key is checked, not its value.
            return Observable.create<RoutingContext> { emitter ->
                if (!tempApp.data.containsKey("passwordlessLoginRequired")) {
                    emitter.onNext(tempApp)
                    emitter.onComplete()
                } else {
                    // "token" and "refresh" are cast to String. The login-required stage sets the
                    // flag only when both keys exist.
                    val token = tempApp.data["token"] as String
                    val refresh = tempApp.data["refresh"] as String

                    AttendeeApi.getInstance().loginWithTokens(token, refresh, object : OnFinishListener {
                        override fun onFinish(success: Boolean?) {
                            if (success == true) {
                                // A successful login adds "passwordlessResult" set to true.
                                emitter.onNext(tempApp.withUpdates(mapOf("passwordlessResult" to success)))
                                emitter.onComplete()
                            } else {
                                // A failed login clears the selected database before the failed
                                // context is emitted.
                                Model.resetDbName()
                                emitter.onNext(tempApp.failed(PipelineStageFailedException("Passwordless authentication failed")))
                                emitter.onComplete()
                            }
                        }
                    })
                }
            }
        }
    }
}
