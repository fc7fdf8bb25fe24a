/*
 * View contract that can show loading, data of type M, or an error.
 */
package com.pritelor.core.interfaces;

public interface IMvpLceView<M> extends IMvpView {
    void showLoading();

    void showData(M data);

    void showError(Throwable error);

    void hideLoading();
}
