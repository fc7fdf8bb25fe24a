package com.pritelor.multievent;

import androidx.fragment.app.Fragment;

import com.pritelor.core.AppComponent;
import com.pritelor.core.location.LocationHelper;
import com.pritelor.multievent.data.EventRepository;
import com.pritelor.multievent.domain.EventGroupFactory;
import com.pritelor.multievent.domain.EventSortFactory;
import com.pritelor.multievent.domain.EventUseCase;
import com.pritelor.multievent.domain.RecentEventUseCase;
import com.pritelor.multievent.domain.SearchUseCase;
import com.pritelor.multievent.view.EventListPresenterFactory;
import com.pritelor.multievent.view.EventListTabFactory;
import com.pritelor.multievent.view.EventViewModelFactory;
import com.pritelor.multievent.view.list.MEGSectionIndexerFactory;

/**
 * Supplies every collaborator of the multi-event feature. Methods named create are expected to
 * build a new object. In GenericMEGComponent, only getEventRepository keeps one instance across
 * calls, so changing an implementation must keep that sharing where callers rely on it.
 */
public interface MEGComponent extends AppComponent {

    /**
     * Creates a search use case
     * @return the use case
     */
    SearchUseCase createSearchUseCase();

    /**
     * Creates an event group factory
     * @return the factory
     */
    EventGroupFactory createEventGroupFactory();

    /**
     * Creates a section indexer factory
     * @return the factory
     */
    MEGSectionIndexerFactory createSectionIndexerFactory();

    /**
     * Creates an event view model factory
     * @return the factory
     */
    EventViewModelFactory createEventViewModelFactory();

    /**
     * Creates an event list fragment
     * @return the new instance
     */
    Fragment createEventListFragment();

    /**
     * Creates an event sort factory
     * @return the factory
     */
    EventSortFactory createEventSortFactory();

    /**
     * Gets the theme
     * @return the theme
     */
    MEGTheme getTheme();

    /**
     * Creates a recent event use case
     * @return the use case
     */
    RecentEventUseCase createRecentEventUseCase();

    /**
     * Gets the configuration
     * @return the configuration
     */
    MEGConfig getConfig();

    /**
     * Gets the semantics
     * @return the semantics
     */
    MEGSemantics getSemantics();

    /**
     * Creates an event list presenter factory
     * @return the event list presenter factory
     */
    EventListPresenterFactory createEventListPresenterFactory();

    /**
     * Creates an event list tab factory
     * @return the tab factory
     */
    EventListTabFactory createEventListTabFactory();

    /**
     * Gets an event repository instance
     * @return the repository
     */
    EventRepository getEventRepository();

    /**
     * Creates an event use case
     * @return the use case instance
     */
    EventUseCase createEventUseCase();

    /**
     * Creates a location helper
     * @return the location helper
     */
    LocationHelper createLocationHelper();

}
