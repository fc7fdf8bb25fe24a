/*
 * Builds the collaborators of the multi-event screens from one Android context. Almost every
 * method returns a fresh object on each call; only the event repository is created once and then
 * reused. Factories and use cases that receive the component itself pull their own dependencies
 * back from it, so the wiring runs through these methods. The semantics, config and location
 * objects all wrap the same stored context.
 */
package com.pritelor.multievent;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pritelor.core.location.GoogleLocationHelper;
import com.pritelor.core.location.LocationHelper;
import com.pritelor.multievent.data.EventRepository;
import com.pritelor.multievent.data.GenericEventRepository;
import com.pritelor.multievent.domain.DefaultEventGroupFactory;
import com.pritelor.multievent.domain.DefaultEventSortFactory;
import com.pritelor.multievent.domain.DefaultEventUseCase;
import com.pritelor.multievent.domain.DefaultRecentEventUseCase;
import com.pritelor.multievent.domain.DefaultSearchUseCase;
import com.pritelor.multievent.domain.EventGroupFactory;
import com.pritelor.multievent.domain.EventSortFactory;
import com.pritelor.multievent.domain.EventUseCase;
import com.pritelor.multievent.domain.RecentEventUseCase;
import com.pritelor.multievent.domain.SearchUseCase;
import com.pritelor.multievent.view.DefaultEventListTabFactory;
import com.pritelor.multievent.view.DefaultEventViewModelFactory;
import com.pritelor.multievent.view.EventListPresenterFactory;
import com.pritelor.multievent.view.EventListTabFactory;
import com.pritelor.multievent.view.EventViewModelFactory;
import com.pritelor.multievent.view.list.DefaultEventListPresenterFactory;
import com.pritelor.multievent.view.list.MEGEventListFragment;
import com.pritelor.multievent.view.list.MEGSectionIndexerFactory;

import java.util.Calendar;

import org.threeten.bp.ZonedDateTime;

public class GenericMEGComponent implements MEGComponent {

    /**
     * Created lazily by getEventRepository and shared by every later caller; it stays null until
     * that first call.
     */
    private EventRepository repository;
    private Context context;

    public GenericMEGComponent(Context context) {
        this.context = context;
    }

    @Override
    public SearchUseCase createSearchUseCase() {
        return new DefaultSearchUseCase(this);
    }

    @Override
    public EventGroupFactory createEventGroupFactory() {
        // Hands over ZonedDateTime::now as a supplier rather than a fixed instant, so the factory
        // can read the current time when it groups, not the time this method ran.
        return new DefaultEventGroupFactory(getSemantics(), ZonedDateTime::now);
    }

    @Override
    public MEGSectionIndexerFactory createSectionIndexerFactory() {
        return new MEGSectionIndexerFactory();
    }

    @Override
    public EventViewModelFactory createEventViewModelFactory() {
        return new DefaultEventViewModelFactory(this);
    }

    @Override
    public Fragment createEventListFragment() {
        return new MEGEventListFragment();
    }

    @Override
    public EventSortFactory createEventSortFactory() {
        return new DefaultEventSortFactory();
    }

    @Override
    public MEGTheme getTheme() {
        return new MEGTheme();
    }

    @Override
    public RecentEventUseCase createRecentEventUseCase() {
        // Calendar.getInstance() is taken once here, holding the current time in the default zone
        // and locale at the moment the use case is created.
        return new DefaultRecentEventUseCase(this, Calendar.getInstance());
    }

    @Override
    public MEGConfig getConfig() {
        // Each call builds a new MEGConfig; it only wraps the context, so its values are read from
        // resources on demand.
        return new MEGConfig(context);
    }

    @Override
    public MEGSemantics getSemantics() {
        return new MEGSemantics(context);
    }

    @Override
    public EventListPresenterFactory createEventListPresenterFactory() {
        return new DefaultEventListPresenterFactory(this);
    }

    @Override
    public EventListTabFactory createEventListTabFactory() {
        return new DefaultEventListTabFactory(getSemantics());
    }

    @Override
    public EventRepository getEventRepository() {
        // Only the first call builds the repository, with a fresh config; later calls return that
        // same instance, so all use cases see the same cached data.
        if (repository == null) {
            repository = new GenericEventRepository(context, getConfig());
        }

        return repository;
    }

    @Override
    public EventUseCase createEventUseCase() {
        return new DefaultEventUseCase(this);
    }

    @Override
    public LocationHelper createLocationHelper() {
        return new GoogleLocationHelper(context);
    }

    /**
     * Nothing to set up; the repository is created on first use.
     */
    @Override
    public void initialize() {

    }

}
