package com.pritelor.core.interfaces;

/**
 * A presenter that drives a view of type V between attachView and detachView.
 */
public interface IMvpPresenter<V extends IMvpView> {

    /**
     * Attaches the view to the presenter
     *
     * @param view the view
     */
    void attachView(V view);

    /**
     * Detaches the view from the presenter
     */
    void detachView();
}
