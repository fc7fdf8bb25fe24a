/*
 * Presenter for the recent events list; its list style comes from the component config. With no
 * sort it loads a flat event stream; with a sort it loads the events grouped by that sort, each
 * group under a header. Its empty view uses recent-specific texts and, unlike the base version,
 * has no reload button. On reload, the use case's refresh reports whether any events exist.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.domain.EventSort;
import com.pritelor.multievent.domain.RecentEventUseCase;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;

class MEGRecentEventListPresenter extends MEGSortEventListPresenter {

    private final RecentEventUseCase recentEventUseCase;

    MEGRecentEventListPresenter(MEGComponent component) {
        super(component, component.getConfig().getListStyle());
        recentEventUseCase = this.component.createRecentEventUseCase();
    }

    @Override
    public void applyEmptyView(EmptyView emptyView) {
        MEGSemantics semantics = component.getSemantics();

        EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
        builder.setIconRes(R.drawable.multievent_list_empty);
        builder.setTitle(semantics.getRecentEmptyTitle());
        builder.setSubtitle(semantics.getRecentEmptySubtitle());
        builder.build();
    }

    @Override
    public void loadForSort(EventSort sort) {
        // A null sort means none has been selected yet.
        if (sort == null) {
            loadEvents(recentEventUseCase.getEvents());
        } else {
            loadGroupedEvents(recentEventUseCase.getGroupedEvents(sort));
        }
    }

    @Override
    protected Single<Boolean> observeHasEvents() {
        return recentEventUseCase.refresh();
    }
}
