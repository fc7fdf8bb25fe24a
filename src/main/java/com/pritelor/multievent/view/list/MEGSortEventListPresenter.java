/*
 * Adds sorting and reload on top of the list presenter. The sort chosen through the sort
 * presenter's callback is stored and reused for the indexer, for reloads and for later loads.
 * Subclasses supply how to load for a sort and how to check whether events exist.
 */
package com.pritelor.multievent.view.list;

import androidx.annotation.Nullable;

import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.domain.EventSort;
import com.pritelor.multievent.view.MEGUserException;
import com.pritelor.multievent.view.MEGViewModel;
import com.pritelor.multievent.view.sort.MEGSortPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public abstract class MEGSortEventListPresenter extends MEGEventListPresenter
        implements MEGSortPresenter.OnSortSelectedListener {

    private final MEGSectionIndexerFactory indexerFactory;

    /**
     * Null until a sort is selected; the indexer factory then returns no indexer.
     */
    private EventSort currentSort;

    protected MEGSortEventListPresenter(MEGComponent component, String listType) {
        super(component, listType);
        this.indexerFactory = component.createSectionIndexerFactory();
    }

    @Nullable
    @Override
    public MutableSectionIndexer<List<MEGViewModel>> createIndexer() {
        return indexerFactory.createIndexer(currentSort);
    }

    public void reload() {
        disposables.add(observeHasEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasEvents -> {
                    // Either way the current sort is reloaded. When the check reports no events, a
                    // user error carrying the refresh message is shown first.
                    if (hasEvents) {
                        loadForSort(currentSort);
                    } else {
                        onError(new MEGUserException(component.getSemantics().getRefreshErrorMessage()));
                        loadForSort(currentSort);
                    }
                }, this::onError));
    }

    public abstract void loadForSort(EventSort sort);

    protected abstract Single<Boolean> observeHasEvents();

    @Override
    public void onSortSelected(EventSort sort) {
        // Stored before loading, because createIndexer runs inside the load and must see the new
        // sort.
        this.currentSort = sort;
        loadForSort(sort);
    }

    public void applyEmptyView(EmptyView emptyView) {
        MEGSemantics semantics = component.getSemantics();

        EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
        builder.setIconRes(R.drawable.multievent_list_empty);
        builder.setTitle(semantics.getEmptyTitle());
        builder.setSubtitle(semantics.getEmptySubtitle());
        // The empty state offers a button that runs reload.
        builder.setButton(v -> reload(), semantics.getEmptyButton());
        builder.build();
    }
}
