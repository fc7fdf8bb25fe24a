/*
 * Abstract section that fills its area with either a live-session fragment or a login placeholder.
 * The session fragment is used only when the attendee has a sync account, the attendee database is
 * attached and the attendee id resolves to a record; otherwise the placeholder is shown.
 * Subclasses provide the container id, placeholder icon and title, the session fragment and the
 * count category. Login and database-ready bus events reload the content and require the container
 * to exist first; reload does not. Back presses are forwarded to the current fragment when it is
 * visible and handles them.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.enums.CountFor;
import com.selbero.azimov.fragments.LoginPlaceholder_F;
import com.selbero.azimov.interfaces.BackPressObserver;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.SectionWithListView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SessionLiveApi;

public abstract class SessionLiveSection extends DetailsSectionImpl
    implements LifeCycleObserver, SectionWithListView {

    /**
     * The last fragment committed; used to skip a replacement by a fragment of the same class.
     */
    private Fragment currentFragment;

    // Top margin of the container, set when highlight is requested
    protected int topMargin;

    public SessionLiveSection(
        Cursor cursor,
        DetailsView view,
        DataObject dataObject
    ) {
        super(cursor, view, dataObject);
    }

    /**
     * Load the fragment
     */
    protected void loadContent(boolean required) {
        Fragment fragment;
        boolean authed = AttendeeApi.getInstance().hasSyncAccount();
        boolean ready = AttendeeApi.getInstance().isDbAttached();
        Bundle args = new Bundle();
        if (authed && ready && new Attendee(
            AttendeeApi.getInstance().getAttendeeId()
        ).hasSerial()) {
            fragment = createSessionFragment();
            // The session fragment receives the key SessionLiveApi derives from this data object.
            args.putString(
                "details_session_id",
                SessionLiveApi.getSessionKey(
                    dataObject
                )
            );
        } else {
            fragment = new LoginPlaceholder_F();
            args.putString(
                "KEY_TITLE",
                getPlaceholderTitle()
            );
            args.putInt(
                "KEY_PICTURE_RES_ID",
                getPlaceholderIconRes()
            );
        }
        fragment.setArguments(args);
        replaceFragment(fragment, required);
    }

    // Bus events
    @Subscribe
    protected void onAttendeeLogin(
        AttendeeApi.OnAttendeeLogin event
    ) {
        loadContent(true);
    }

    @Subscribe
    protected void onAttendeeDbDownload(
        AttendeeApi.OnAttendeeDbReady event
    ) {
        loadContent(true);
    }

    @Override
    public void reload() {
        // Not required, so replaceFragment does not first check that the container is in the
        // activity's view tree.
        loadContent(false);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
    }

    @Override
    protected android.view.View createSectionView(ViewGroup container) {
        FrameLayout layout = new FrameLayout(
            container.getContext()
        );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        // topMargin is read only here, so highlightSection affects the layout only when called
        // before the view is created.
        params.setMargins(
            0,
            topMargin,
            0,
            0
        );
        layout.setLayoutParams(params);
        // The container id is the target of every fragment transaction in replaceFragment.
        layout.setId(getContainerId());
        return layout;
    }

    public boolean onBackPressed() {
        // Returns false, so the back press is not consumed, when there is no fragment, it is not
        // visible or it does not observe back presses.
        if (currentFragment != null && currentFragment.isVisible() && currentFragment instanceof BackPressObserver) {
            return ((BackPressObserver) currentFragment).onBackPressed();
        }
        return false;
    }

    public boolean isCollapsible() {
        return false;
    }

    public boolean hasHeader() {
        return false;
    }

    public boolean fillsParent() {
        return true;
    }

    @Override
    public String getName() {
        int count = SessionLiveApi.getInstance().getCount(
            dataObject,
            getCountFor()
        );
        // A count of 3 gives "(3)"; 0 or less gives an empty name.
        return count > 0 ? "(" + count + ")" : "";
    }

    @Override
    public void highlightSection(int gap) {
        this.topMargin = gap;
    }

    @Override
    public void onStart() {
        BusProvider.register(this);
    }

    /**
     * Replace existing fragent
     * @param f the fragmen to place
     * @param source if set then it is required that the destination container exists
     */
    private void replaceFragment(Fragment f, boolean source) {
        FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }
        if (f == null) {
            return;
        }
        // Compared by class name, so a second fragment of the same class is dropped along with its
        // arguments, while a switch between placeholder and session fragment goes through.
        if (currentFragment != null &&
            f.getClass().getName().equals(
                currentFragment.getClass().getName()
            )) {
            return;
        }
        // If required then check that the container exists
        if (source && fa.findViewById(getContainerId()) == null) {
            return;
        }
        // Recorded before committing so the next call compares against this fragment.
        currentFragment = f;
        FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
        ft.replace(getContainerId(), f);
        ft.commit();
    }

    @Override
    public void onCreate(Bundle svd) {
        BusProvider.register(this);
    }

    protected abstract int getContainerId();

    protected abstract int getPlaceholderIconRes();

    protected abstract String getPlaceholderTitle();

    protected abstract Fragment createSessionFragment();

    protected abstract CountFor getCountFor();
}
