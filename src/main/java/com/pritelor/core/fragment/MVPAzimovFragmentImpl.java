/*
 * Base fragment that ties a presenter to the fragment lifecycle. onCreate builds it and fails at
 * once if none comes back, onActivityCreated attaches a freshly created view, and onDestroy
 * detaches it.
 */
package com.pritelor.core.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pritelor.core.interfaces.IMvpPresenter;
import com.pritelor.core.interfaces.IMvpView;
import com.selbero.azimov.fragments.AzimovFragmentImpl;

public abstract class MVPAzimovFragmentImpl < V extends IMvpView, P extends IMvpPresenter<V> > extends AzimovFragmentImpl {

    /**
     * @throws EmptyPresenterException if no presenter was created
     */
    protected P getPresenter() {

        // The presenter is null until onCreate assigns it, so calls made earlier throw.
        if (this.presenter == null) {
            throw new EmptyPresenterException();
        }

        return this.presenter;
    }

    protected P presenter;

    protected abstract P createPresenter();
    protected abstract V createMvpView();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each call attaches a new view from createMvpView to the same presenter.
        presenter.attachView(createMvpView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = createPresenter();
        if (this.presenter == null) {
            throw new EmptyPresenterException();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching happens in onDestroy, not in onDestroyView, so the view stays attached while
        // the fragment still exists.
        presenter.detachView();
    }

    public static class EmptyPresenterException extends RuntimeException {

        public EmptyPresenterException() {
            super("Presenter not implemented");
        }
    }
}
