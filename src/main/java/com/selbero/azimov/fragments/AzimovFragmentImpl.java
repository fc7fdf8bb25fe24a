/*
 * Base fragment that relays its own lifecycle to attached observers, resolves its navigation
 * target from its arguments, hooks into the product's custom menu and analytics, and can
 * optionally join the event bus and apply the theme. Observers are attached with
 * addLifeCycleObserver, which calls their onCreate at once. Each later Fragment callback is turned
 * into a ViewStates value and passed through dispatchLifeCycle, which also prunes observers that
 * have been garbage collected. Bus registration is off until a subclass calls
 * enableBusRegistration, and after that it spans onStart to onStop.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Themer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Azimov base Fragment class.
 */
abstract public class AzimovFragmentImpl extends Fragment implements AzimovFragment {

    /**
     * Observers are held weakly, so the fragment does not keep them alive; the copy-on-write list
     * lets dispatch iterate a snapshot while observers are added or removed.
     */
    private List<WeakReference<LifeCycleObserver>> lifeCycleObservers =
            new CopyOnWriteArrayList<WeakReference<LifeCycleObserver>>();
    /**
     * Parsed lazily by getNav from the "navigation" argument and cached; stays null while no such
     * argument exists.
     */
    private Nav navigation;

    /**
     * Read in onStart and onStop; false unless a subclass calls enableBusRegistration, which has
     * to happen before onStart so that registration and unregistration stay paired.
     */
    private boolean busEnabled;

    public AzimovFragmentImpl() {
        super();
        navigation = null;
    }

    /**
     * @see AzimovFragment#getInitialFragment()
     */
    @Override
    public Fragment getInitialFragment() {
        return null;
    }

    /**
     * @see AzimovFragment#onBackPressed()
     */
    @Override
    public boolean onBackPressed() {
        // Observers are asked in insertion order, and the first one that returns true ends the
        // search, so later observers never see that back press; cleared references are skipped
        // here but are only removed by dispatchLifeCycle.
        boolean handled = false;
        for (WeakReference<LifeCycleObserver> ref : lifeCycleObservers) {
            final LifeCycleObserver observer = ref.get();
            if (observer != null && observer.handleBack()) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    /**
     * @see AzimovFragment#getAppContext()
     */
    @Override
    public Context getAppContext() {
        return Controller.getAppContext();
    }

    /**
     * @see AzimovFragment#getPlacement()
     */
    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    /**
     * @see AzimovFragment#setPlacement(FragmentPlacement)
     */
    @Override
    public void setPlacement(FragmentPlacement placement) {

    }

    /**
     * @see AzimovFragment#getTitle()
     */
    @Override
    public CharSequence getTitle() {
        final Nav nav = getNav();
        // Yields null, not an empty string, when no navigation argument was supplied.
        return nav != null ? nav.getDisplayTitle() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Theming runs after super so the host activity exists; subclasses opt out by overriding
        // isThemeEnabled.
        if (isThemeEnabled()) {
            Themer.apply(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment, and the custom menu items would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The navigation passed to the factory may be null when the fragment has no "navigation"
        // argument.
        Product.getInstance().getCustomMenuItemFactory().addMenuItems(getNav(), menu);
    }

    @Override
    public void onDestroy() {
        // Observers get onDestroy before the list is emptied; clearing afterwards means any later
        // dispatch reaches no one.
        dispatchLifeCycle(null, LifeCycleObserver.ViewStates.destroy);
        lifeCycleObservers.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The custom menu factory is asked first; the base class handling runs only when the
        // factory returns false.
        return (Product.getInstance().getCustomMenuItemFactory().onMenuItemClicked(getNav(), item) || super.onOptionsItemSelected(item));
    }

    /**
     * @see Fragment#onPause()
     */
    @Override
    public void onPause() {
        // Observers receive pause and then restart, both before the base class pauses.
        dispatchLifeCycle(null, LifeCycleObserver.ViewStates.pause);
        dispatchLifeCycle(null, LifeCycleObserver.ViewStates.restart);
        super.onPause();
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Observers hear resume only after the base class has finished resuming.
        dispatchLifeCycle(null, LifeCycleObserver.ViewStates.resume);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Observers write into outState before super saves, so their entries go into the same
        // bundle.
        dispatchLifeCycle(outState, LifeCycleObserver.ViewStates.save);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Registering before super and before observers hear start means bus events may arrive as
        // early as the start dispatch.
        if (busEnabled) {
            BusProvider.register(this);
        }
        super.onStart();
        dispatchLifeCycle(null, LifeCycleObserver.ViewStates.start);
    }

    @Override
    public void onStop() {
        // Unregistering first stops bus deliveries before observers are told the fragment has
        // stopped.
        if (busEnabled) {
            BusProvider.unregister(this);
        }
        dispatchLifeCycle(null, LifeCycleObserver.ViewStates.stop);
        super.onStop();
    }

    /**
     * @see Fragment#onViewStateRestored(Bundle)
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // savedInstanceState is null on a fresh creation, so an observer's onRestore must accept
        // null.
        dispatchLifeCycle(savedInstanceState, LifeCycleObserver.ViewStates.restore);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * @see AzimovFragment#getNav()
     */
    @Override
    public Nav getNav() {
        // Only a successful parse is cached; when the arguments or the Uri are missing, each call
        // tries again, so arguments set later are still picked up.
        if (navigation == null) {
            final Bundle args = getArguments();
            if (args != null) {
                final Uri uri = args.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }
        }
        return navigation;
    }

    /**
     * Helper for adding a lifecycle observer to this {@link Fragment}.
     *
     * @param observer The observer to add
     * @param state    The current saved state
     */
    public void addLifeCycleObserver(final LifeCycleObserver observer, Bundle state) {
        // Only a weak reference is kept, so the caller must hold the observer strongly or it is
        // dropped silently once collected; adding the same observer twice creates two entries and
        // doubles every callback.
        lifeCycleObservers.add(new WeakReference<LifeCycleObserver>(observer));
        // onCreate is called at once with the given state, which is null from the one-argument
        // overload; no create state is dispatched elsewhere in this class.
        observer.onCreate(state);
    }

    /**
     * Helper for adding a lifecycle observer to this {@link Fragment}.
     *
     * @param observer The observer to add
     */
    public void addLifeCycleObserver(final LifeCycleObserver observer) {
        addLifeCycleObserver(observer, null);
    }

    /**
     * Helper for tracking an event in the analytics system.
     *
     * @param event The event to track
     */
    public void trackEvent(final AnalyticEvent event) {
        Product.getInstance().getAnalyticsManager().trackEvent(event);
    }

    /**
     * Helper for dispatching the specified {@link com.selbero.azimov.interfaces.LifeCycleObserver.ViewStates} state to the registered
     * observers.
     *
     * @param bundle The bundle for the state
     * @param state  The state
     */
    protected void dispatchLifeCycle(Bundle bundle, LifeCycleObserver.ViewStates state) {
        // The loop reads a snapshot of the copy-on-write list, and cleared references are gathered
        // in a side list and removed in one call after the loop.
        final Iterator<WeakReference<LifeCycleObserver>> it = lifeCycleObservers.iterator();
        final List<WeakReference<LifeCycleObserver>> remove = new ArrayList<WeakReference<LifeCycleObserver>>();
        while (it.hasNext()) {
            final WeakReference<LifeCycleObserver> ref = it.next();
            final LifeCycleObserver observer = ref.get();
            if (observer != null) {
                // Each state maps to exactly one observer callback; the bundle is passed only for
                // save, restore and create and is ignored for the others.
                switch (state) {
                    case save:
                        observer.onSave(bundle);
                        break;
                    case destroy:
                        observer.onDestroy();
                        break;
                    case pause:
                        observer.onPause();
                        break;
                    case restart:
                        observer.onRestart();
                        break;
                    case resume:
                        observer.onResume();
                        break;
                    case restore:
                        observer.onRestore(bundle);
                        break;
                    case start:
                        observer.onStart();
                        break;
                    case stop:
                        observer.onStop();
                        break;
                    case create:
                        observer.onCreate(bundle);
                        break;
                }
            } else {
                remove.add(ref);
            }
        }
        lifeCycleObservers.removeAll(remove);
    }

    /**
     * Helper for accessing the support action bar of the host activity.
     */
    protected ActionBar getActionBar() {
        // Returns null while detached; when attached, the host is cast to AppCompatActivity, so
        // any other host type throws ClassCastException.
        ActionBar bar = null;
        if (getActivity() != null) {
            bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return bar;
    }

    /**
     * Helper for determining if this fragment is shown on the slave side.
     */
    protected final boolean isSlaveSide() {
        final Bundle args = getArguments();
        if (args != null) {
            final String side = args.getString("side");
            // True only for the exact value "slave"; a missing argument, an empty string or any
            // other value gives false.
            if (!TextUtils.isEmpty(side) && side.equals("slave")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper for accessing the host activity as a {@link DualPanelActivity}.
     */
    protected DualPanelActivity getDualPanelActivity() {
        // Null while detached; a host that is not a DualPanelActivity throws ClassCastException.
        return (DualPanelActivity) getActivity();
    }

    /**
     * Helper for determining if we should enable {@link com.selbero.azimov.util.Themer} for this fragment.
     */
    protected boolean isThemeEnabled() {
        // Subclasses return false to skip Themer.apply in onActivityCreated.
        return true;
    }

    /**
     * Helper for enabling {@link BusProvider}
     */
    protected void enableBusRegistration() {
        busEnabled = true;
    }
}
