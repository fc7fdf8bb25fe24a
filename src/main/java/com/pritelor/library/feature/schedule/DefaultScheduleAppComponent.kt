/*
 * Builds and wires the schedule feature's use cases, repositories and page use cases for one
 * Product, and takes the sponsorship, action and filters components from that product. After a
 * database update, onDatabaseUpdateComplete pushes the current SQLiteDatabase into
 * databaseObservable, and every repository made by createScheduleRepository reads from that one
 * subject. start registers the session filter in the filters registry, and initialize registers
 * the component on the event bus. Properties declared with lazy are built once on first access.
 * The getter properties build a new instance on every access.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.core.model.Product
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.data.DefaultScheduleRepository
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.data.local.DefaultLocalDataSource
import com.pritelor.library.feature.schedule.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.domain.AllActionableTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.AllCategoryLinksUseCase
import com.pritelor.library.feature.schedule.domain.AllDaysUseCase
import com.pritelor.library.feature.schedule.domain.AllSessionCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.AllSessionUseCase
import com.pritelor.library.feature.schedule.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.AllVenueCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAllCategoryLinksUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAllDaysUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAuthUseCase
import com.pritelor.library.feature.schedule.domain.DefaultPagesUseCase
import com.pritelor.library.feature.schedule.domain.DefaultScheduleListAugmenter
import com.pritelor.library.feature.schedule.domain.DefaultScheduleListFilter
import com.pritelor.library.feature.schedule.domain.MyAgendaPageUseCase
import com.pritelor.library.feature.schedule.domain.MyAgendaScheduleListFilter
import com.pritelor.library.feature.schedule.domain.PagesUseCase
import com.pritelor.library.feature.schedule.domain.ScheduleListGrouperByDay
import com.pritelor.library.feature.schedule.domain.SchedulePageUseCase
import com.pritelor.library.feature.schedule.domain.ScheduleSessionTransformer
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase
import com.pritelor.library.feature.schedule.filters.ScheduleFilterSemantics
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase
import com.pritelor.library.feature.schedule.semantics.DefaultScheduleSemantics
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponent
import com.selbero.azimov.model.Database
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase

/**
 * Default [ScheduleAppComponent]
 */
open class DefaultScheduleAppComponent(
    protected val product: Product,
    protected val actionActivePredicates: () -> Set<ActionActivePredicate>
) : ScheduleAppComponent, Model.OnDatabaseUpdateCompleteListener {

    /**
     * A BehaviorSubject replays its latest database to new subscribers, so a repository created
     * after an update still gets the current database; it holds nothing until the first
     * onDatabaseUpdateComplete call.
     */
    protected open val databaseObservable: BehaviorSubject<SQLiteDatabase> = BehaviorSubject.create<SQLiteDatabase>()

    /**
     * Each lazy use case calls createScheduleRepository on its own, so each gets a separate
     * repository and local data source, all fed by the same databaseObservable.
     */
    protected open val allSessionCategoriesUseCase: AllSessionCategoriesUseCase by lazy {
        AllSessionCategoriesUseCase(
            createScheduleRepository()
        )
    }

    protected open val allVenueCategoriesUseCase: AllVenueCategoriesUseCase by lazy {
        AllVenueCategoriesUseCase(
            createScheduleRepository()
        )
    }

    protected open val allCategoryLinksUseCase: AllCategoryLinksUseCase by lazy {
        DefaultAllCategoryLinksUseCase(
            createScheduleRepository()
        )
    }

    /**
     * Built once, so it keeps the actionsUseCase, allTemporalItemsUseCase and semantics instances
     * made when it is first read, even though those getters make new ones each time; start reuses
     * its filterId as the key for the filter semantics.
     */
    protected open val allSessionsFilter: SessionFiltersUseCase by lazy {
        SessionFiltersUseCase(
            filterId = "SessionFilters",
            allTemporalItemsUseCase = AllActionableTemporalItemsUseCase(
                actionsUseCase = actionsUseCase,
                allTemporalItemsUseCase = allTemporalItemsUseCase
            ),
            allSessionCategoriesUseCase = allSessionCategoriesUseCase,
            allVenueCategoriesUseCase = allVenueCategoriesUseCase,
            semantics = semantics
        )
    }

    /**
     * The schedule page takes its augmenter from SponsorshipAppComponent. The agenda page calls
     * actionActivePredicates once, when the list is first built, so predicates supplied later do
     * not reach its filter.
     */
    open val pageUseCases: List<SchedulePageUseCase> by lazy {
        listOf<SchedulePageUseCase>(
            SchedulePageUseCase(
                title = semantics.tabTitleSchedule,
                filter = DefaultScheduleListFilter(allSessionsFilter),
                augmenter = product.getAppComponent(SponsorshipAppComponent::class.java).sponsorshipAugmenter,
                grouper = ScheduleListGrouperByDay()
            ),

            MyAgendaPageUseCase(
                title = semantics.tabTitleAgenda,
                filter = MyAgendaScheduleListFilter(actionActivePredicates()),
                augmenter = DefaultScheduleListAugmenter(),
                grouper = ScheduleListGrouperByDay(),
                authUseCase = authUseCase,
                config = config
            )
        )
    }

    /**
     * A new DefaultAllDaysUseCase is returned on every read.
     */
    override val allDaysUseCase: AllDaysUseCase
        get() = DefaultAllDaysUseCase()

    /**
     * Created once with the component, so the agenda page and callers of authUseCase share this
     * instance.
     */
    override val authUseCase: DefaultAuthUseCase = DefaultAuthUseCase()

    /**
     * Holds a single source of temporal items, the sessions use case, with its own repository.
     */
    protected val temporalItemsUseCases: Set<TemporalItemsUseCase> by lazy {
        setOf<TemporalItemsUseCase>(
            AllSessionUseCase(
                repository = createScheduleRepository(),
                categoryLinksUseCase = allCategoryLinksUseCase,
                transformer = ScheduleSessionTransformer(),
                config = config
            )
        )
    }

    /**
     * Every read wraps the same lazily built set in a new DefaultAllTemporalItemsUseCase.
     */
    override val allTemporalItemsUseCase: AllTemporalItemsUseCase
        get() = DefaultAllTemporalItemsUseCase(
            temporalItemsUseCases.toList()
        )

    /**
     * Built anew on each read, with fresh use cases from ActionComponent; action types come from
     * invoking the predicates, and toSet merges predicates that share an action type.
     */
    override val actionsUseCase: ActionsUseCase
        get() {
            val actionComponent = product.getAppComponent(ActionComponent::class.java)

            return ActionsUseCase(
                actionTypes = actionActivePredicates.invoke().map { it.actionType }.toSet(),
                actionDefaultUseCase = actionComponent.createDefaultUseCase(),
                actionLoadUseCase = actionComponent.createLoadUseCase(),
                actionReactiveUseCase = actionComponent.createReactiveUseCase()
            )
        }

    /**
     * Every read returns a new DefaultPagesUseCase over the same lazily built page list.
     */
    override val pagesUseCase: PagesUseCase get() = DefaultPagesUseCase(
        pageUseCases = pageUseCases
    )

    /**
     * Registers the session filters and their semantics with the filter registry
     */
    override fun start() {
        // Reading allSessionsFilter here triggers its lazy construction if no earlier read has
        // done so.
        val filtersRegistry = product.getAppComponent(FiltersAppComponent::class.java).registry
        filtersRegistry.register(allSessionsFilter)
        filtersRegistry.setSemantics(allSessionsFilter.filterId, ScheduleFilterSemantics())
    }

    /**
     * Registers the component on the event bus
     */
    override fun initialize() {
        BusProvider.getBus().register(this)
    }

    /**
     * A new DefaultScheduleConfig is returned on every read.
     */
    override val config: ScheduleConfig
        get() = DefaultScheduleConfig()

    override fun onDatabaseUpdateComplete() {
        // Emits nothing when Database.getDatabase() or its database is null, so subscribers keep
        // the last value they received.
        Database.getDatabase()?.let {
            it.database?.let {
                databaseObservable.onNext(it)
            }
        }
    }
    /**
     * A new DefaultScheduleSemantics is returned on every read; the page titles and the session
     * filter read from it.
     */
    override val semantics: ScheduleSemantics
        get() = DefaultScheduleSemantics()

    open fun createScheduleRepository(): ScheduleRepository {
        // distinctUntilChanged stops repeated update callbacks that carry an equal database from
        // reaching the data source again.
        val distinctDatabaseObservable = databaseObservable.distinctUntilChanged()
        val localDataSource = DefaultLocalDataSource(distinctDatabaseObservable)

        return DefaultScheduleRepository(
            localDataSource = localDataSource
        )
    }

    companion object
}
