package com.selbero.azimov.interfaces;

import android.view.View;

/**
 * Recycles a view, this is a marker interface
 */

public interface IViewRecycler<T extends View> {
}
