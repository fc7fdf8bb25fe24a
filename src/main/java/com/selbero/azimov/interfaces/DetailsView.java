package com.selbero.azimov.interfaces;

import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

/**
 * The fragment comes back as a WeakReference, so holders do not keep it alive. Callers must check
 * get() for null.
 */
public interface DetailsView {
    /**
     * @return The bottombar if exists
     */
    BottomBarView getBottomBar();

    /**
     * @return The window token of the view
     */
    IBinder getWindowToken();

    /**
     * Add to life cycle observers
     *
     * @param object the life cycle
     */
    void addLifeCycleObserver(LifeCycleObserver object);

    /**
     * @param isLoading whether details are loading
     */
    void setLoading(boolean isLoading);

    /**
     * @return The fragment of the view
     */
    WeakReference<Fragment> getFragmentRef();

    /**
     * @return The activity of the view
     */
    FragmentActivity getActivity();

    /**
     * @return The Nav of the view
     */
    Nav getNav();

}
