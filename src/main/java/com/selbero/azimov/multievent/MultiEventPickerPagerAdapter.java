/*
 * Maps each tab title to a page fragment for a state-saving pager. The page count and titles come
 * straight from the name array. getItem compares each title, ignoring case, with three string
 * resources. Titles that match none of them fall back to the same main fragment as the all-events
 * tab, through createMainFragment.
 */
package com.selbero.azimov.multievent;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.MultiEventPickerMain_F;
import com.selbero.azimov.fragments.MultiEventPickerMyEvents_F;
import com.selbero.azimov.fragments.MultiEventPickerRecent_F;

/**
 * Provides tabs and fragments for the given names provided when instantiated
 * 
 */
class MultiEventPickerPagerAdapter extends FragmentStatePagerAdapter
{

  private String[] tabNames;
  private Context context;

  MultiEventPickerPagerAdapter(FragmentManager fm, String[] tabNames, Context context)
  {
    super(fm);

    this.tabNames = tabNames;
    this.context = context;
  }

  @Override
  public int getCount()
  {
    // One page per supplied name, in array order.
    return tabNames.length;
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    return tabNames[position];
  }

  @Override
  public Fragment getItem(int position)
  {
    // With no names there is no fragment to build.
    if (tabNames == null)
    {
      return null;
    }
    
    String tabName = tabNames[position];
    
    // Titles are compared with strings resolved through the stored context, so they must come from
    // the same resources to match.
    if (tabName.equalsIgnoreCase(context.getString(R.string.multievent_picker_main_all_events)))
    {
      return createMainFragment();
    }
    else if (tabName.equalsIgnoreCase(context.getString(R.string.multievent_picker_main_my_events)))
    {
      return new MultiEventPickerMyEvents_F();
    }
    else if (tabName.equalsIgnoreCase(context.getString(R.string.multievent_catalog_header_recently_viewed)))
    {
      return new MultiEventPickerRecent_F();
    }
    else
    {
      // Return the default main fragment if not found
      return createMainFragment();
    }
  }

/**
 * Builds the fragment for both the all-events title and any unrecognised title, so a subclass that
 * overrides it changes both.
 */
protected Fragment createMainFragment()
  {
    return new MultiEventPickerMain_F();
  }

}
