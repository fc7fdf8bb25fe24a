/*
 * Builds the navigation use case off the main thread and hands it out through a subject that
 * always replays the most recent one. Each build gathers the attendee and user databases, the
 * beacon delegate manager, the attendee API and prefs, then pushes a fresh use case to
 * subscribers. Once initialize has registered the component with the event bus and the model,
 * login, logout and database updates each start a new build. The view factories are created once,
 * on first access.
 */
package com.pritelor.core.navigation

import android.content.Context
import com.pritelor.beacon.BeaconComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Prefs
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.data.DefaultNavigationStore
import com.pritelor.core.navigation.domain.NavigationUseCase
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItemViewFactory
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory
import com.pritelor.core.user.DefaultRoleStore
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Database
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * A dependency injection component used to retrieve a common reference to the Navigation domain
 */
open class NavigationComponent : AppComponent, Model.OnDatabaseUpdateCompleteListener {
    /**
     * Holds only the build in flight, so clearing it before each rebuild discards any earlier
     * build that has not finished yet.
     */
    private val disposables = CompositeDisposable()

    /**
     * Lazy deferred initialization of [NavigationUseCase]
     *
     * It's okay to access this multiple times and pass it to other classes
     *
     * The use case is re-created on login, logout and database update events.
     */
    private val navigationUseCaseSubject: BehaviorSubject<NavigationUseCase> = BehaviorSubject.create()
    /**
     * The first read starts a build and returns the subject; new subscribers receive the latest
     * use case, and nothing arrives until a build succeeds.
     */
    open val navigationUseCase: Observable<NavigationUseCase> by lazy {
        rebuildUseCase()
        navigationUseCaseSubject
    }

    open val menuItemViewFactory by lazy {
        MenuItemViewFactory()
    }

    open val menuItemViewHolderFactory by lazy {
        MenuItemViewHolderFactory()
    }

    private fun rebuildUseCase() {
        // Without this clear, a slow older build could finish after a newer one and push stale
        // data over it.
        disposables.clear()
        // Errors are only logged, so after a failed build the subject keeps whatever use case it
        // emitted last.
        disposables.add(
            Single.create<NavigationUseCase> { emitter ->
                val attToDb = Database.getDatabase()
                val attDb = attToDb?.database
                val userDb = UserData.getInstance().database
                val beaconComponent = Product.getInstance().getAppComponent(BeaconComponent::class.java)
                attDb.run {
                    val beaconDelegateManager = beaconComponent.getBeaconDelegateManager()
                    val navigationStore = DefaultNavigationStore(attDb)
                    val roleStore = DefaultRoleStore(userDb)
                    val attendeeApi = AttendeeApi.getInstance()
                    val prefs = Prefs.getInstance()
                    val useCase = NavigationUseCase(navigationStore, roleStore, attendeeApi, prefs, beaconDelegateManager)
                    emitter.onSuccess(useCase)
                }

            }.subscribeOn(Schedulers.io()).subscribe({ nuc ->
                navigationUseCaseSubject.onNext(nuc)
            }, { err ->
                Log.verbose(TAG, err.message)
            })
        )
    }

    override fun onDatabaseUpdateComplete() {
        rebuildUseCase()
    }

    /**
     * Otto calls this on each posted login event, but only after initialize has registered this
     * component on the bus.
     */
    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        rebuildUseCase()
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        rebuildUseCase()
    }

    /**
     * Without this call no event triggers a rebuild, and the use case is built only once, on the
     * first read of navigationUseCase.
     */
    override fun initialize() {
        BusProvider.register(this)
        Model.addUpdateListener(this)
    }

    /**
     * Use this to singly create and use the [DrawerMenuTheme]
     */
    open fun createDrawerTheme(context: Context): DrawerMenuTheme = DrawerMenuTheme(context)

    companion object {
        private const val TAG = "NavigationComponent"
    }
}
