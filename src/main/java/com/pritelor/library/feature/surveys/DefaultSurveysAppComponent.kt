/*
 * Wires up the survey feature's data and domain layers. It builds one shared OkHttp client, local
 * and remote data sources for surveys and answers, and a repository over each pair, then hands out
 * a new use-case object on every call. The local sources read the SQLCipher user database through
 * a BehaviorSubject. newUserDatabase fills that subject on a background thread at initialize,
 * after each database update and on logout. Otto bus events refresh the repositories on login and
 * start a background sync when all data is synced. The lazy properties are built on first use, so
 * the client, data sources and repositories exist once per component.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.surveys.data.DefaultSurveyVersionPersistence
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.DefaultAnswerRepository
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSetTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSurveyTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable
import com.pritelor.library.feature.surveys.data.answer.local.LocalAnswerDataSource
import com.pritelor.library.feature.surveys.data.answer.remote.EbAnswerRemoteDataSource
import com.pritelor.library.feature.surveys.data.survey.DefaultSurveyRepository
import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.LocalDataSource
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import com.pritelor.library.feature.surveys.data.survey.remote.EbRemoteDataSource
import com.pritelor.library.feature.surveys.domain.DefaultSurveyUseCase
import com.pritelor.library.feature.surveys.domain.DefaultUpdateLocalUseCase
import com.pritelor.library.feature.surveys.domain.SurveyItemDTOTransformer
import com.pritelor.library.feature.surveys.domain.SurveySyncUseCase
import com.pritelor.library.feature.surveys.domain.SurveyUseCase
import com.pritelor.library.feature.surveys.domain.UpdateRepositoryUseCase
import com.pritelor.library.feature.surveys.domain.answer.AnswerDTOTransformer
import com.pritelor.library.feature.surveys.domain.answer.DefaultSaveAnswerUseCase
import com.pritelor.library.feature.surveys.domain.answer.SaveAnswerUseCase
import com.pritelor.library.feature.surveys.domain.related.DefaultRelatedSurveysUseCase
import com.pritelor.library.feature.surveys.domain.related.RelatedSurveysUseCase
import com.pritelor.library.feature.surveys.domain.submit.DefaultSubmitSurveyUseCase
import com.pritelor.library.feature.surveys.domain.submit.SubmitDTOTransformer
import com.pritelor.library.feature.surveys.domain.submit.SubmitSurveyUseCase
import com.pritelor.library.http.EbOkHttp
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase
import okhttp3.OkHttpClient

internal open class DefaultSurveysAppComponent(private val context: Context, private val product: Product) : SurveysAppComponent,
    Model.OnDatabaseUpdateCompleteListener {

    /**
     * Stays empty until the first newUserDatabase emission succeeds, then replays the latest
     * database to each new subscriber, so a database swapped in after logout or an update reaches
     * both local data sources.
     */
    private val databaseSubject: BehaviorSubject<SQLiteDatabase> = BehaviorSubject.create()

    /**
     * The product's AppInfoProvider and UserManager are looked up only when the first remote data
     * source is created, and the resulting client is shared by both remote sources.
     */
    private val okHttpClient: OkHttpClient by lazy {

        val appInfoProvider = product.getAppComponent(AppInfoProvider::class.java)
        val userManager = product.getAppComponent(UserManager::class.java)
        EbOkHttp.Builder().apply {
            pinCertificates()
            addAppInfoInterceptor(appInfoProvider)
            addAccessTokenInterceptor(userManager)
            addRefreshTokenInterceptor(userManager, appInfoProvider)
        }.build()
    }

    private val localSurveyDataSource: LocalDataSource by lazy {
        LocalDataSource(databaseSubject, SurveyItemTransformer())
    }

    private val remoteSurveyDataSource: EbRemoteDataSource by lazy {
        // The base URL comes from a new SurveyConfig made at this moment, so overriding
        // createSurveyConfig changes which server both remote sources call.
        EbRemoteDataSource(SurveyItemTransformer(), okHttpClient, createSurveyConfig().getBaseUrl())
    }

    private val ebSurveyRepository: DefaultSurveyRepository by lazy {
        // The survey and answer repositories each get their own DefaultSurveyVersionPersistence
        // over a new PreferenceHelper instead of sharing one.
        DefaultSurveyRepository(localSurveyDataSource, remoteSurveyDataSource, DefaultSurveyVersionPersistence(PreferenceHelper()))
    }

    private val localAnswerDataSource: LocalAnswerDataSource by lazy {
        LocalAnswerDataSource(databaseSubject)
    }

    private val remoteAnswerDataSource: EbAnswerRemoteDataSource by lazy {
        EbAnswerRemoteDataSource(okHttpClient, createSurveyConfig().getBaseUrl())
    }

    private val ebAnswerRepository: DefaultAnswerRepository by lazy {
        DefaultAnswerRepository(localAnswerDataSource, remoteAnswerDataSource, DefaultSurveyVersionPersistence(PreferenceHelper()))
    }

    /**
     * Both startup and every completed database update reopen the database and push it to the data
     * sources again.
     */
    override fun initialize() {
        newUserDatabase()
    }

    override fun onDatabaseUpdateComplete() {
        newUserDatabase()
    }

    /**
     * Creates all six survey and answer tables on the UserData singleton, turns on foreign keys
     * for its connection and emits the database into databaseSubject. Running on the io scheduler
     * keeps table creation off the calling thread, which may be the main thread for bus and update
     * callbacks. A failure is only logged at verbose level, so the subject keeps its previous
     * database, or stays empty if there was none.
     */
    private fun newUserDatabase() {
        Single.create(SingleOnSubscribe<SQLiteDatabase> { emitter ->
            val userData = UserData.getInstance().apply {
                createTable(SurveyTable)
                createTable(SurveyItemTable)
                createTable(LinkTable)
                createTable(AnswerSetTable)
                createTable(AnswerSurveyTable)
                createTable(AnswerTable)
            }
            val db = userData.database.apply {
                // SQLite leaves foreign-key enforcement off for each connection by default, so it
                // is switched on again every time the database is fetched.
                execSQL("PRAGMA foreign_keys=ON;")
            }
            emitter.onSuccess(db)
        }).subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                databaseSubject.onNext(it)
            }, Consumer {
                Log.verbose(TAG, it.message)
            })
    }

    @Subscribe
    open fun onAttendeeLogin(onAttendeeLogout: AttendeeApi.OnAttendeeLogin) {
        // After login, the local survey and answer data is refreshed in the background; nothing
        // waits for the result and a failure is only logged.
        updateRepositoryUseCase()
            .updateRepository()
            .subscribeOn(Schedulers.io())
            .subscribe({}, {
                Log.verbose(TAG, it.message)
            })
    }

    @Subscribe
    open fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        // Logout only re-emits whatever database UserData returns now, so later local reads go
        // through that handle.
        newUserDatabase()
    }

    @Subscribe
    open fun onAttendeeSyncAllData(onAttendeeSyncAllData: AttendeeApi.OnAttendeeSyncAllData) {
        // Only the error reported by the sync is handled, as a warning log, while success needs no
        // action.
        createSurveySyncUseCase().syncSurveys()
            .subscribeOn(Schedulers.io())
            .subscribe { error ->
                Log.warn(TAG, "Survey background sync failed: ${error.reason}")
            }
    }

    /**
     * Goes through the overridable create methods, so subclasses can swap in their own
     * repositories for refresh, submit and sync.
     */
    override fun updateRepositoryUseCase(): UpdateRepositoryUseCase {
        return DefaultUpdateLocalUseCase(createSurveyRepository(), createAnswerRepository())
    }

    override fun submitSurveyUseCase(): SubmitSurveyUseCase {
        // The submit and save use cases take ebAnswerRepository directly, so overriding
        // createAnswerRepository does not reach them.
        return DefaultSubmitSurveyUseCase(updateRepositoryUseCase(), ebAnswerRepository, SubmitDTOTransformer())
    }

    override fun saveAnswerUseCase(): SaveAnswerUseCase {
        return DefaultSaveAnswerUseCase(ebAnswerRepository, AnswerDTOTransformer())
    }

    override fun relatedSurveysUseCase(): RelatedSurveysUseCase {
        return DefaultRelatedSurveysUseCase(createSurveyUseCase())
    }

    open fun createSurveyUseCase(): SurveyUseCase {
        // This also uses the lazy repositories directly instead of createSurveyRepository and
        // createAnswerRepository.
        return DefaultSurveyUseCase(ebSurveyRepository, ebAnswerRepository, SurveyItemDTOTransformer())
    }

    open fun createSurveySyncUseCase(): SurveySyncUseCase {
        return SurveySyncUseCase(updateRepositoryUseCase(), createSurveyConfig())
    }

    open fun createSurveyRepository(): SurveyRepository {
        return ebSurveyRepository
    }

    open fun createAnswerRepository(): AnswerRepository {
        return ebAnswerRepository
    }

    open fun createSurveyConfig(): SurveyConfig {
        // A new config is built on every call from the context this component was given.
        return DefaultSurveyConfig(context)
    }

    companion object {
        private const val TAG = "DefaultSurveysComponent"
    }
}
