/*
 * Base presenter for the event list. loadEvents and loadGroupedEvents first reset the view: a new
 * indexer, empty data, then the delayed loading state. They then map event DTOs to view models on
 * the io scheduler and deliver them on the main thread in batches of up to 10, which the view
 * appends. In a grouped stream each group with a key is preceded by a header item. On completion
 * the view shows its empty state if nothing arrived. Selecting an event looks it up and opens it
 * through the activity. All subscriptions share one CompositeDisposable, which is cleared when the
 * view detaches.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.EventDTOUtil;
import com.pritelor.multievent.domain.EventGroup;
import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.pritelor.multievent.view.EventViewModelFactory;
import com.pritelor.multievent.view.MEGUserException;
import com.pritelor.multievent.view.MEGViewModel;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.multievent.MultiEventPidSelectedListener;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

public abstract class MEGEventListPresenter extends MvpPresenter<MEGEventListView> implements EventSelectedListener {

    /**
     * Holds subscriptions from this class and its subclasses. It is cleared rather than disposed,
     * so it still accepts new subscriptions after the view reattaches.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected final MEGComponent component;
    protected final String listType;
    protected final EventViewModelFactory viewModelFactory;

    protected MEGEventListPresenter(MEGComponent component, String listType) {
        this.component = component;
        this.listType = listType;
        this.viewModelFactory = this.component.createEventViewModelFactory();
    }

    protected void loadEvents(Flowable<EventDTO> flowable) {
        MEGEventListView view = getView();
        if (view == null) {
            return;
        }

        // Built from the presenter's current state, so the indexer matches the load that is about
        // to start.
        view.setSectionIndexer(createIndexer());

        // In the fragment, showData calls hideLoading, so showLoading must come after it to
        // schedule the delayed indicator.
        view.showData(new ArrayList<>());
        view.showLoading();

        // Example: 23 events arrive as batches of 10, 10 and 3. With no events, defaultIfEmpty
        // emits one empty list, so onEventsLoaded still ends loading before notifyEmpty runs.
        disposables.add(flowable
                .map(viewModelFactory::createViewModel)
                .buffer(10)
                .defaultIfEmpty(new ArrayList<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventsLoaded, this::onError, this::notifyEmpty));
    }

    protected void loadGroupedEvents(Flowable<GroupedFlowable<EventGroup, EventDTO>> flowable) {
        MEGEventListView view = getView();
        if (view == null) {
            return;
        }

        view.setSectionIndexer(createIndexer());

        view.showData(new ArrayList<>());
        view.showLoading();

        disposables.add(flowable
                .concatMap((Function<GroupedFlowable<EventGroup, EventDTO>, Publisher<MEGViewModel>>) groupedFlowable -> {
                    Flowable<MEGViewModel> eventItems = groupedFlowable.map(viewModelFactory::createViewModel);

                    EventGroup group = groupedFlowable.getKey();
                    if (group != null) {
                        // precede each grouped flowable with header item
                        return Flowable.<MEGViewModel>just(viewModelFactory.createViewModel(group)).concatWith(eventItems);
                    }
                    // A group with a null key adds its events without a header.
                    return eventItems;
                })
                .buffer(10)
                .defaultIfEmpty(new ArrayList<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventsLoaded, this::onError, this::notifyEmpty));
    }

    public int getSpanCount() {
        // Example: listType "grid" on a tablet gives 2; "list", or any type on a phone, gives 1.
        if (!"list".equals(listType) && Util.isTablet()) {
            return 2;
        }
        return 1;
    }

    @Nullable
    public MutableSectionIndexer<List<MEGViewModel>> createIndexer() {
        // Returns no index by default; MEGSortEventListPresenter overrides this to pick one from
        // the current sort.
        return null;
    }

    public String getListType() {
        return listType;
    }

    public void notifyEmpty() {
        MEGEventListView view = getView();
        if (view == null) {
            return;
        }
        view.showEmptyIfNoItems();
    }

    /**
     * Receives each batch on the main thread and appends it to the view.
     */
    public void onEventsLoaded(List<MEGViewModel> events) {
        MEGEventListView view = getView();
        if (view == null) {
            return;
        }

        if (events.isEmpty()) {
            view.setEvents(events);
        } else {
            view.setEvents(events);
        }
    }

    public void onError(Throwable e) {
        MEGEventListView view = getView();
        if (view != null) {
            // Only MEGUserException is shown to the user; every error passed here is logged at
            // verbose level.
            if (e instanceof MEGUserException) {
                view.showError(e);
            }
        }
        Log.verbose("MEGEventListPresenter", e.getMessage());
    }

    @Override
    public void onEventSelected(EventViewModel viewModel) {
        MEGEventListView view = getView();
        if (view == null) {
            return;
        }

        // Fetches the full event by id off the main thread; openEvent checks again that a view is
        // still attached.
        disposables.add(component.createEventUseCase()
                .findEvent(viewModel.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openEvent, this::onError));
    }

    private void openEvent(EventDTO eventDTO) {
        MEGEventListView view = getView();
        if (view == null) {
            return;
        }

        Activity activity = view.getActivity();

        // Opening needs a FragmentActivity; with any other activity the selection does nothing.
        if (activity instanceof FragmentActivity) {

            // enable direct launch
            String keyName = Settings.buildCacheKey("CONFIG_multi_event_direct_launch", "false");
            PrefsCache.getInstance().setBoolean(keyName, true);

            // The event is converted to a Pid, which is handed to a MultiEventPidSelectedListener
            // bound to the activity.
            Pid pid = EventDTOUtil.toPid(eventDTO);
            new MultiEventPidSelectedListener((FragmentActivity) activity).onPidSelected(pid);
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // Clearing stops in-flight loads from reaching the detached view.
        disposables.clear();
    }
}
