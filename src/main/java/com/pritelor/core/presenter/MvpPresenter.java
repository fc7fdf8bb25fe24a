package com.pritelor.core.presenter;

import com.pritelor.core.interfaces.IMvpPresenter;
import com.pritelor.core.interfaces.IMvpView;

import java.lang.ref.WeakReference;

/**
 * Base class for all presenters in MVP architecture.
 * Implements {@link IMvpPresenter} interface and has a managed {@link WeakReference} to the bound view.
 *
 */
public abstract class MvpPresenter<V extends IMvpView> implements IMvpPresenter<V> {

    /**
     * A weak reference keeps a longer-lived presenter from holding a destroyed view.
     */
    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<V>(view);
    }

    /**
     * Returns null before attachView, after detachView, or once the view is collected.
     */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
