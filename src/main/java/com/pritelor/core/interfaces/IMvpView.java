package com.pritelor.core.interfaces;

/**
 * Marker for the views that an {@link IMvpPresenter} attaches to.
 */
public interface IMvpView {
}
