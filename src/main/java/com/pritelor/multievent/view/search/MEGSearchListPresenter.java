/*
 * Turns typed queries into debounced searches and delivers the resulting view models to the
 * attached MEGEventListView. The presenter is its own Flowable source. Subscribing the pipeline in
 * attachView hands it the emitter, and submitQuery pushes each query into that emitter as a
 * one-item Flowable. switchMap drops an in-flight search when a newer query arrives; searches run
 * on the io scheduler and results return on the main thread. detachView disposes the pipeline and
 * clears the emitter, so queries sent before attach or after detach are dropped.
 */
package com.pritelor.multievent.view.search;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.domain.SearchUseCase;
import com.pritelor.multievent.view.MEGViewModel;
import com.pritelor.multievent.view.list.MEGEventListPresenter;
import com.pritelor.multievent.view.list.MEGEventListView;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Presenter for the Search Activity
 */
public class MEGSearchListPresenter extends MEGEventListPresenter
        implements FlowableOnSubscribe<Flowable<String>> {
    private final SearchUseCase searchUseCase;
    private CompositeDisposable searchDisposables = new CompositeDisposable();
    /**
     * Non-null only while the pipeline is subscribed; when it is null, submitQuery ignores
     * queries.
     */
    private FlowableEmitter<Flowable<String>> emitter;

    MEGSearchListPresenter(MEGComponent component) {
        super(component, component.getConfig().getListStyle());
        searchUseCase = component.createSearchUseCase();
    }

    /**
     * Skipped if the view has already detached. Otherwise the list is shown first, then the
     * adapter count decides whether the empty state appears.
     */
    private void publishResults(List<MEGViewModel> results) {
        MEGEventListView view = getView();
        if (view != null) {
            view.showData(results);
            view.showEmptyIfNoItems();
        }
    }

    /**
     * LATEST keeps only the newest pending query. Each query passes through searchUseCase as a
     * transformer, and every item becomes a view model. The items are collected with toList, so
     * each query yields exactly one list. Errors go to onError and completion to notifyEmpty.
     */
    private void subscribeToSearch() {
        searchDisposables.add(Flowable
                .<Flowable<String>>create(this, BackpressureStrategy.LATEST)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .switchMap((flowable) -> flowable.compose(searchUseCase)
                        .map(viewModelFactory::createViewModel)
                        .toList()
                        .toFlowable().subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publishResults, this::onError, this::notifyEmpty));
    }

    @Override
    public void attachView(MEGEventListView view) {
        super.attachView(view);
        subscribeToSearch();
    }

    @Override
    public void subscribe(FlowableEmitter<Flowable<String>> e) throws Exception {
        // Called when subscribeToSearch subscribes; the stored emitter is the only way queries
        // enter the pipeline.
        emitter = e;
    }

    public void submitQuery(String query) {
        if (emitter != null) {
            emitter.onNext(Flowable.just(query));
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // clear() disposes the current subscriptions but leaves the CompositeDisposable usable, so
        // a later attachView can subscribe again.
        searchDisposables.clear();
        emitter = null;
    }

    /**
     * Bind the data to the given EmptyView
     *
     * @param emptyView the EmptyView to bind
     */
    public void bindEmptyView(EmptyView emptyView) {
        MEGSemantics semantics = component.getSemantics();
        EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
        builder.setIconRes(R.drawable.multievent_search_empty);
        builder.setTitle(semantics.getSearchEmptyTitle());
        builder.setSubtitle(semantics.getSearchEmptySubtitle());
        builder.build();
    }
}
