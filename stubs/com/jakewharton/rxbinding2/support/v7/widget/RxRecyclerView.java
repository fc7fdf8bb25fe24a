// Stand-in for rxbinding2's RxRecyclerView (recyclerview-v7 module), on androidx's RecyclerView: the list's scrolls as an Observable.
package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

public final class RxRecyclerView {

    private RxRecyclerView() {
    }

    /** Emits each scroll of the list, until disposed (subscribe on the main thread). */
    public static Observable<RecyclerViewScrollEvent> scrollEvents(RecyclerView view) {
        return Observable.create(emitter -> {
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(new RecyclerViewScrollEvent(recyclerView, dx, dy));
                    }
                }
            };
            view.addOnScrollListener(listener);
            emitter.setCancellable(() -> view.removeOnScrollListener(listener));
        });
    }
}
