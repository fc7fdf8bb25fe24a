/*
 * Tab pager fragment whose tab titles are stored in the arguments bundle by newInstance and read
 * back in onCreate, together with the activity used as a string-lookup context. createPagerAdapter
 * hands both to MultiEventPickerPagerAdapter, which picks each page's fragment by matching its
 * title. When the user lands on the tab whose title matches the my-events string, onPageSelected
 * looks up a username and opens the attendee authentication screen if none is stored.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AbsTabsPager_F;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.services.Sync;

/**
 * A tabbed pager used to view the multi-event picker's main screen
 */
public class MultiEventPickerMainTabs_F extends AbsTabsPager_F {

  protected String[] tabNames;
  protected Context activity;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The key must match the one newInstance writes, or no tab names are found.
    tabNames = getArguments().getStringArray("KEY_ARRAY_NAMES");
    activity = getActivity();
  }
  
  /**
   * Instantiates a new {@link MultiEventPickerMainTabs_F} and stores the specified tab names
   * in the arguments bundle
   */
  public static MultiEventPickerMainTabs_F newInstance(String[] tabNames)
  {
    Bundle args = new Bundle();
    args.putStringArray("KEY_ARRAY_NAMES", tabNames);
    MultiEventPickerMainTabs_F tabFragment = new MultiEventPickerMainTabs_F();
    tabFragment.setArguments(args);
    return tabFragment;
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
    super.onPageScrollStateChanged(state);
  }

  @Override
  public void onPageSelected(int position)
  {
    super.onPageSelected(position);
    
    // The match ignores case, so a tab named "MY EVENTS" still matches a "My Events" resource
    // string.
    if (tabNames[position].equalsIgnoreCase(getString(R.string.multievent_picker_main_my_events)))
    {
      // With the custom flag set, the name comes from the stored "external_username" preference,
      // which defaults to null; otherwise it is the default sync token.
      String username = Product.getInstance().isCustomFlagSet() ? PrefsGlobal.getInstance().getString("external_username", (String) null) : Sync.getDefaultToken();
      // TextUtils.isEmpty is true for both null and "", so either missing value sends the user to
      // log in.
      if (TextUtils.isEmpty(username))
      {
        startActivity(new Intent(getActivity(), AttendeeAuthentication_Activity.class));
      }
    }
  }

  @Override
  protected PagerAdapter createPagerAdapter()
  {
    // Uses the activity captured in onCreate to resolve tab titles to fragments.
    return new MultiEventPickerPagerAdapter(this.getChildFragmentManager(), tabNames, activity);
  }
}
