/*
 * Factory contract that builds item views per view type inside a parent, plus one footer view.
 */
package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface ShowMoreViewCreator {

    View createItemView(int itemViewType, ViewGroup parent);

    View createFooterView();
}
