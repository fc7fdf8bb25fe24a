/*
 * Lifecycle-observing controller that places its content into a container view group, accepts a
 * bottom bar, and exposes its list adapter and content view.
 */
package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;

public interface TagFragmentController extends LifeCycleObserver {

    void attachToContainer(ViewGroup viewGroup);

    void setBottomBar(BottomBarView bottomBarView);

    BaseAdapter getAdapter();

    View getContentView();
}
