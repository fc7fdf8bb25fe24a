/*
 * Hosts the places screen in a FrameLayout built in code and puts a Places_F child into it. On
 * first creation the child is added with this fragment's own arguments; after the fragment is
 * recreated, the existing child is looked up again instead. Back presses and permission results go
 * to that child. When the config allows it, the options menu gets a venue-list action that posts a
 * navigation replacement on the bus. The path is the category list when categories exist and the
 * list isn't forced. Each resume records a map screen view, provided nav and context are present.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.analytics.MapScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.OnBackPressListener;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

import java.lang.ref.WeakReference;

public class Places_GMap_Activity_Fragment extends AzimovFragmentImpl
{

    /**
     * The Places_F child. It is set only in onViewCreated, so before that onBackPressed returns
     * false and permission results are not forwarded.
     */
    private Fragment childFragment;

    public Places_GMap_Activity_Fragment() {
        this.childFragment = null;
    }

    @Override
    public Fragment getInitialFragment() {
        // Returns a VenueFilter_F only when the filter is available for the app context, and null
        // otherwise.
        return VenueFilter_F.isVenueFilterAvailable( Controller.getAppContext() ) ? new VenueFilter_F() : null;
    }

    protected void openVenueList() {

        // The default path, "/venues", is kept unless categories exist and mapForceVenueList() is
        // false. For example, with categories present and the flag false, the path becomes
        // "/venue_category".
        String venueListPath = "/venues";

        if (!VenueCategory.isEmpty(this.getAppContext()) && !CONFIG.mapForceVenueList()) {
            venueListPath = "/venue_category";
        }

        ReplaceInfo replacement = new ReplaceInfo(new Nav(venueListPath));
        // Navigation is not done here: the ReplaceInfo is posted on the bus and a subscriber
        // performs the replacement.
        BusProvider.post(replacement);
    }

    protected void trackMapScreenView() {
        // Tracking is skipped when nav or context is null. The activity is passed through a
        // WeakReference, so the tracker does not keep it alive.
        if (this.getNav() != null && this.getContext() != null) {
            ScreenViewUtil.trackScreenView( new MapScreenView( this.getNav(), new WeakReference<>( this.getActivity())));
        }
    }

    protected Fragment createPlacesFragment() {
        // The child gets the same arguments Bundle object, so the nav handed to this fragment also
        // reaches Places_F.
        Bundle args = this.getArguments();
        Fragment places = new Places_F();
        places.setArguments(args);
        return places;
    }

    @Override
    public boolean onBackPressed() {
        // The child must implement OnBackPressListener for this cast to work. With no child, false
        // is returned, so the back press is left unhandled here.
        return this.childFragment != null ?((OnBackPressListener)this.childFragment).onBackPressed():false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // If something is already there remove
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
        // The venue-list button is added only when showMapVenueList() is on; otherwise the menu
        // keeps only what the superclass adds after the clear above.
        if (CONFIG.showMapVenueList()) {
            // The sort icon is tinted with the action bar icon colour before it is attached to the
            // item.
            Drawable icon = ContextCompat.getDrawable( this.getContext(), R.drawable.ic_menu_sort_alphabetically);
            Theme.applyTint(
                    this.getAppContext(),
                    icon,
                    R.color.actionbar_icon);

            // Order 10 places the item among the other menu entries. The listener returns true so
            // the click counts as handled and is not passed on.
            final MenuItem btnVenueList = menu.add(
                    0,
                    R.id.menu_item_venue_list,
                    10,
                    SEMANTICS.actionBarVenueListText())
                    .setIcon(icon)
                    .setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    Places_GMap_Activity_Fragment.this.openVenueList();
                                    return true;
                                }
                            });

            if (CONFIG.actionbarShowVenueListText()) {
                // 6 is SHOW_AS_ACTION_ALWAYS (2) combined with SHOW_AS_ACTION_WITH_TEXT (4), which
                // shows the label next to the icon. The else branch uses 2 alone, for an icon
                // only.
                MenuItemCompat.setShowAsAction(btnVenueList, 6);
            } else {
                MenuItemCompat.setShowAsAction(btnVenueList, 2);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(this.getAppContext());
        // R.id.layout is the container id that the child transaction in onViewCreated replaces
        // into, and that findFragmentById uses after recreation.
        view.setId(R.id.layout);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed to the child, since the child is the one that asks for map-related
        // permissions.
        if (this.childFragment != null) {
            this.childFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked on each resume, not just once, so returning to the map counts
        // again.
        this.trackMapScreenView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager children = this.getChildFragmentManager();
        // After recreation, the child fragment manager has already restored the child, so only the
        // reference is fetched. Adding a new one again would stack a duplicate Places_F.
        if(savedInstanceState == null) {
            Nav startingNav = this.getNav();
            // A region of -1 or lower means the nav carries none. For example, region 5 sets the
            // map region serial to 5 before the child is created.
            if(startingNav != null && startingNav.getRegion() > -1L) {
                MapRegion.setMapRegionSerial(startingNav.getRegion());
            }

            FragmentTransaction tr = children.beginTransaction();
            this.childFragment = this.createPlacesFragment();
            tr.replace(R.id.layout, this.childFragment);
            tr.commit();
        } else {
            this.childFragment = children.findFragmentById(R.id.layout);
        }

    }


}
