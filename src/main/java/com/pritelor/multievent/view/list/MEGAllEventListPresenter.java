/*
 * Presenter for the all-events tab. With no sort it loads the flat event list, and with a sort it
 * loads the events grouped by that sort. Both come from one EventUseCase created by the component,
 * and observeHasEvents is answered by that use case's refresh single.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.domain.EventSort;
import com.pritelor.multievent.domain.EventUseCase;

import io.reactivex.Single;

/**
 * Presenter that loads all events
 */
class MEGAllEventListPresenter extends MEGSortEventListPresenter {
    private final EventUseCase eventUseCase;

    MEGAllEventListPresenter(MEGComponent component) {
        super(component, component.getConfig().getListStyle());

        this.eventUseCase = component.createEventUseCase();
    }

    @Override
    public void loadForSort(EventSort sort) {
        if (sort == null) {
            loadEvents(this.eventUseCase.getEvents());
        } else {
            loadGroupedEvents(this.eventUseCase.getGroupedEvents(sort));
        }
    }

    @Override
    protected Single<Boolean> observeHasEvents() {
        return this.eventUseCase.refresh();
    }
}
