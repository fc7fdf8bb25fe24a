package com.selbero.azimov.multievent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.fragments.AbsTabsPager_F;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates multiple tabs for the tiled behaviour
 * 
 */
public class MultiEventPickerTiledTabs_F extends AbsTabsPager_F
{

  private List<TabConfig> tabConfigs;

  /**
   * Creates a new instance of this fragment with the provided list of tab
   * configurations
   */
  public static MultiEventPickerTiledTabs_F newInstance(ArrayList<TabConfig> tabConfigs, int selectedTab)
  {
    // Constructs the tabs fragment
    MultiEventPickerTiledTabs_F tabFragment = new MultiEventPickerTiledTabs_F();

    // Saves the tabs in the arguments
    Bundle args = new Bundle();
    args.putParcelableArrayList("BUNDLE_TAB_CONFIG", tabConfigs);
    args.putInt("KEY_SELECTED_TAB_POSITION", selectedTab);
    tabFragment.setArguments(args);
    return tabFragment;
  }

  /**
   * Gets the tab configuration
   */
  private List<TabConfig> getTabConfigs()
  {
    // Read lazily from the arguments set in newInstance. TabConfig must be Parcelable to pass
    // through the bundle.
    if (tabConfigs == null)
    {
      tabConfigs = getArguments().getParcelableArrayList("BUNDLE_TAB_CONFIG");
    }

    return tabConfigs;
  }

  @Override
  protected PagerAdapter createPagerAdapter()
  {
    return new TiledTabsPagerAdapter(getTabConfigs(), this.getChildFragmentManager());
  }

  /**
   * Each tab's fragment is chosen by its sort. Tab titles come from TabConfig.getTitle().
   */
  private static class TiledTabsPagerAdapter extends FragmentStatePagerAdapter
  {
    private List<TabConfig> tabConfigs;

    @Override
    public int getCount()
    {
      return tabConfigs.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
      return tabConfigs.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position)
    {
      return getFragmentFor(tabConfigs.get(position));
    }

    private TiledTabsPagerAdapter(List<TabConfig> tabConfigs, FragmentManager fm)
    {
      super(fm);
      this.tabConfigs = tabConfigs;
    }

    /**
     * Returns the appropriate fragment based on the tab's sort
     */
    private Fragment getFragmentFor(TabConfig tabConfig)
    {
      // NONE gets the featured/rest split view. Every other sort uses the single sorted list,
      // which reads its sort from the tab's arguments.
      if (tabConfig.getSort() == TabConfig.Sort.NONE)
      {
        return new MultiEventPickerTiledAll_F();
      }
      else
      {
        Fragment fragment = new MultiEventPickerTiledSorted_F();
        fragment.setArguments(tabConfig.getArgs());
        return fragment;
      }
    }

  }

}
