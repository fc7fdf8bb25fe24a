/*
 * Wires up the recommendations feature: use cases, repository, local store and API registry, fed
 * the current preferences and user database through two BehaviorSubjects. Each getter property
 * builds a new use case or config object on every access, while the API registry, local store and
 * repository are created once and shared. initialize registers this object on the event bus and
 * loads the first database and preferences. Login and logout events push fresh default preferences
 * and reload the database. Subclasses can replace the open properties.
 */
package com.pritelor.library.feature.recommendations.app

import android.annotation.SuppressLint
import com.pritelor.core.model.Product
import com.pritelor.core.util.Log
import com.pritelor.library.feature.recommendations.app.data.DefaultRecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.local.DatabaseRecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultRecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.app.domain.DefaultFilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultHideRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultRecommendationsRatingUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultSyncRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.HideRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTOTransformer
import com.pritelor.library.feature.recommendations.app.domain.RecommendationsRatingUseCase
import com.pritelor.library.feature.recommendations.app.domain.RecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.SyncRecommendationsUseCase
import com.squareup.otto.Subscribe
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import net.sqlcipher.database.SQLiteDatabase

open class DefaultRecommendationsAppComponent(private val product: Product) : RecommendationsAppComponent {

    /**
     * Nothing is cached here: each access returns a new config, which reads Settings again.
     */
    override val recommendationsConfig: RecommendationsConfig
        get() = DefaultRecommendationsConfig()

    override val syncRecommendationsUseCase: SyncRecommendationsUseCase
        get() = DefaultSyncRecommendationsUseCase(recommendationsConfig, recommendationsRepository)

    override val ratingUseCase: RecommendationsRatingUseCase
        get() = DefaultRecommendationsRatingUseCase(apiRegistry)

    override val hideRecommendationsUseCase: HideRecommendationsUseCase
        get() = DefaultHideRecommendationsUseCase(recommendationsRepository, RecommendationDTOTransformer())

    open val recommendationsUseCase: RecommendationsUseCase
        get() = DefaultRecommendationsUseCase(recommendationsConfig, recommendationsRepository, RecommendationDTOTransformer())

    /**
     * The Calendar is taken when this getter runs, so each access gets a new use case holding the
     * time of that access.
     */
    override val filteredRecommendationsUseCase: FilteredRecommendationsUseCase
        get() = DefaultFilteredRecommendationsUseCase(
                recommendationsUseCase,
                recommendationsConfig,
                preferenceSubject,
                Calendar.getInstance(),
                product.accessRestrictionValidator
        )


    /**
     * This only receives events after initialize has registered this object on the bus.
     */
    @Subscribe
    fun onLogin(login: AttendeeApi.OnAttendeeLogin) {
        preferenceSubject.onNext(Prefs.getDefault())
        refreshUserDatabase()
    }

    @Subscribe
    fun onLogout(logout: AttendeeApi.OnAttendeeLogout) {
        preferenceSubject.onNext(Prefs.getDefault())
        refreshUserDatabase()
    }

    @Subscribe
    fun onSyncAllData(syncAllData: AttendeeApi.OnAttendeeSyncAllData) {
        RecommendationSyncHelper().syncRecommendations()
    }

    /**
     * A BehaviorSubject keeps its latest value and replays it to each new subscriber, so
     * subscribers that arrive late still get the current preference or database. Both subjects
     * stay empty until initialize or a login or logout event fills them.
     */
    private val preferenceSubject = BehaviorSubject.create<Preference>()
    private val databaseSubject = BehaviorSubject.create<SQLiteDatabase>()

    override fun initialize() {
        // Bus registration is posted to the main thread; the database load below does not wait for
        // it.
        Util.runOnMainThread { BusProvider.register(this) }
        refreshUserDatabase()
        preferenceSubject.onNext(Prefs.getDefault())
    }

    /**
     * This runs on the io scheduler. It makes sure the recommendations table exists in the user
     * database and then publishes that database. A failure only logs the message and leaves the
     * subject holding its previous database, if it has one. The returned Disposable is not kept,
     * which is why the lint check is suppressed.
     */
    @SuppressLint("CheckResult")
    private fun refreshUserDatabase() {
        Single
                .create<SQLiteDatabase> {
                    val userData = UserData.getInstance()
                    userData.createTable(RecommendationTable)
                    it.onSuccess(userData.database)
                }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    databaseSubject.onNext(it)
                }, {
                    Log.logTaggedMessage(TAG, "newUserDatabase: ${it.message}")
                })

    }

    override val apiRegistry = DefaultRecommendationsApiRegistry()

    /**
     * Created on first access and reused after that; it is given the database subject, not a
     * database instance.
     */
    open val recommendationsLocalStore by lazy<RecommendationsLocalStore> {
        DatabaseRecommendationsLocalStore(
                databaseSubject
        )
    }

    /**
     * Lazy and created once: every use case built by the getters above shares this one repository.
     */
    open val recommendationsRepository: RecommendationsRepository by lazy<RecommendationsRepository> {
        DefaultRecommendationsRepository(
                apiRegistry,
                recommendationsLocalStore,
                preferenceSubject
        )
    }

    companion object {
        private const val TAG = "DefaultRecommendationsAppComponent"
    }
}
