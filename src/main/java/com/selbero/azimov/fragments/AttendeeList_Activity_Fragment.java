/*
 * Shows the attendee screens as swipeable tabs, with the tab list read once from a JSON config and
 * cached for the life of this fragment. The config text is either an object holding a "tabs" array
 * or a bare array of entries with "name" and "type". Entries whose type is not an AttendeeTabType
 * constant are skipped, and an around-me tab is dropped while beacon scanning is off. If nothing
 * usable is left, a single untitled attendee tab is used. The same cached list drives the pager
 * adapter, the tab chosen from the navigation and the analytics sent when a page is selected.
 */
package com.selbero.azimov.fragments;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.aroundme.AroundMeFragment;
import com.pritelor.core.model.Product;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.AttendeeListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendee List Activity Fragment
 * <p>
 * Holds the view pager for the multiple attendee list tabs. Use the {@link
 * AttendeeList_F} and {@link FriendsList_Fragment} for the category based and
 * friend list tabs.
 */
public class AttendeeList_Activity_Fragment extends AbsTabsPager_F {

  @Override
  public void onPageSelected(int position) {
    super.onPageSelected(position);
    // The position comes from the pager, so it indexes the same cached list the adapter was built
    // from.
    trackTabScreen(getTabs().get(position).type);
  }


  @Override
  protected PagerAdapter createPagerAdapter() {
    // The child fragment manager nests the tab fragments inside this fragment, which lets
    // setPlacement find them later.
    return new MyPagerAdapter(getChildFragmentManager());
  }


  @Override
  public boolean onBackPressed() {
    // Back is offered to the visible tab first, so a tab such as the attendee list can undo its
    // own category drill-down before this screen handles it.
    Fragment current = getCurrentFragment();
    if (current != null && current instanceof AzimovFragment) {
      return ((AzimovFragment) current).onBackPressed();
    } else {
      return super.onBackPressed();
    }
  }


  @Override
  public void onResume() {
    super.onResume();
    trackScreenView();
  }

  @Override
  protected void setupPager(View rootView) {
    super.setupPager(rootView);

    Nav nav = getNav();
    if (nav == null) {
      return;
    }

    // The tab named in the navigation is matched against the enum name without regard to case, not
    // against the displayed title; for example "matches" selects the MATCHES tab.
    String tab = nav.getTab();
    if (TextUtils.isEmpty(tab)) {
      return;
    }

    // Pick out the tab name
    int i = 0;
    for (AttendeeTab attendeeTab : getTabs()) {
      if (attendeeTab.type.name().equalsIgnoreCase(tab)) {
        viewPager.setCurrentItem(i);
        return;
      }
      // The index counts only the tabs that were kept, so it equals the pager position even when
      // config entries were skipped.
      i++;
    }
  }

  /**
   * Get the supported tabs
   *
   * @return the supported tabs
   */
  private List<AttendeeTab> getTabs() {
    // The list is built once per instance, so a change in config or in beacon scanning after the
    // first call is not picked up.
    if (attendeeTabs == null) {
      String jsonConfigString = CONFIG.attendeeListTabs();
      if (TextUtils.isEmpty(jsonConfigString)) {
        // The older config key is used only when the newer one is empty.
        jsonConfigString = CONFIG.attendeeTabs();
      }
      if (!TextUtils.isEmpty(jsonConfigString)) {
        try {
          JSONArray jsonArray;
          if (jsonConfigString.startsWith("{")) {
            JSONObject jsonObject = new JSONObject(jsonConfigString);
            jsonArray = jsonObject.getJSONArray("tabs");
          } else {
            jsonArray = new JSONArray(jsonConfigString);
          }
          // A JSONException anywhere, including a missing "name" or a non-object entry, falls to
          // the outer catch, which replaces any partly built list with an empty one.
          attendeeTabs = new ArrayList<>(jsonConfigString.length());
          for (int i=0; i<jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            String name = jsonObject.getString("name");
            try {
              // Upper-casing with Locale.US makes "around_me_venue" match AROUND_ME_VENUE; an
              // unknown type makes valueOf throw, so only that entry is logged and skipped.
              final AttendeeTabType type = AttendeeTabType.valueOf(jsonObject.getString("type").toUpperCase(
                      Locale.US));

              if (type == AttendeeTabType.AROUND_ME_VENUE &&
                  !Product.getInstance().getAppComponent(BeaconComponent.class).getBeaconDelegateManager().isScanning()) {
                continue;
              }

              attendeeTabs.add(new AttendeeTab(name, type));
            } catch (IllegalArgumentException iae) {
              Log.verbose("AttendeeList_Activity_Fragment", "Invalid tag name", iae);
            }
          }
        } catch (JSONException e) {
          Log.verbose("AttendeeList_Activity_Fragment", "Error when parsing CONFIG_attendee_tabs", e);
          attendeeTabs = new ArrayList<>();
        }
      } else {
        attendeeTabs = new ArrayList<>();
      }
    }
    // This check also runs on later calls, but after the fallback tab is added the list is never
    // empty again, so that tab is added only once.
    if (attendeeTabs.isEmpty()) {
      // Fall back
      attendeeTabs.add(new AttendeeTab("", AttendeeTabType.ATTENDEES));
    }
    return attendeeTabs;
  }

  /**
   * Track the screen that the user has right now
   *
   * @param type the current attendee tab type
   */
  private void trackTabScreen(AttendeeTabType type) {
    Nav nav = getNav();
    String analyticsScreenName = "";
    // Both friends types report the same screen name.
    switch (type) {
      case ATTENDEES:
        analyticsScreenName = "Networking View Attendee List";
        break;
      case FB_FRIENDS:
      case LI_FRIENDS:
        analyticsScreenName = "Networking View Friends List";
        break;
      case AROUND_ME_VENUE:
        analyticsScreenName = "Networking View Venue List";
        break;
      case MATCHES:
        analyticsScreenName = "Networking View Matches List";
        break;
    }
    if (analyticsScreenName.length() > 0) {
      trackEvent(new GenericAnalyticEvent(
          nav, analyticsScreenName, null
      ));
    }
  }

  protected void trackScreenView() {
    // Nothing is tracked until both the navigation and a context exist; the activity is passed
    // through a WeakReference.
    if (getNav() != null && getContext() != null) {
      AttendeeListScreenView screenView = new AttendeeListScreenView(getNav(),
          new WeakReference<>(getActivity()));
      ScreenViewUtil.trackScreenView(screenView);
    }
  }

  @Override
  public FragmentPlacement getPlacement() {
    // The placement is always MASTER, whatever value setPlacement receives.
    return FragmentPlacement.MASTER;
  }

  @Override
  public void setPlacement(FragmentPlacement placement) {
    super.setPlacement(placement);
    // The placement is still handed to every child tab that implements AzimovFragment.
    List<Fragment> fragments = getChildFragmentManager().getFragments();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment instanceof AzimovFragment) {
          ((AzimovFragment) fragment).setPlacement(placement);
        }
      }
    }
  }

  private List<AttendeeTab> attendeeTabs;

  public class MyPagerAdapter extends FragmentPagerAdapter {

    public MyPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Count, titles and fragments all read the cached list, so they stay consistent with each
      // other.
      return getTabs().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getTabs().get(position).title;
    }

    @Override
    public Fragment getItem(int position) {
      AttendeeTab t = getTabs().get(position);
      Fragment f = createTabFragment(t.type);
      // Each tab fragment receives this fragment's own arguments, so it sees the same navigation.
      f.setArguments(getArguments());
      return f;
    }
  }

  private static Fragment createTabFragment(AttendeeTabType type) {
    Fragment f;
    switch (type) {
      case FB_FRIENDS:
      case LI_FRIENDS:
        f = new FriendsList_Fragment();
        break;
      case ATTENDEES:
        f = new AttendeeList_F();
        break;
      case AROUND_ME_VENUE:
        f = new AroundMeFragment();
        break;
      case MATCHES:
        // The matches tab is whatever fragment the "/matches" navigation creates.
        f = new Nav("/matches").createFragment();
        break;
      default:
        f = null;
        break;
    }
    return f;
  }

  /**
   * The title is the config entry's "name" and appears as the page title.
   */
  private static class AttendeeTab {
    String title;
    AttendeeTabType type;

    private AttendeeTab(String title, AttendeeTabType type) {
      this.title = title;
      this.type = type;
    }
  }

  // Allowed attendee category types
  private enum AttendeeTabType {
    ATTENDEES,
    FB_FRIENDS,
    LI_FRIENDS,
    MATCHES,
    AROUND_ME_VENUE
  }
}
