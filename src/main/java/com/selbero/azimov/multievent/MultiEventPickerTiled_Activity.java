package com.selbero.azimov.multievent;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.selbero.azimov.MultiEventPicker_Activity;
import com.selbero.azimov.R;

import java.util.ArrayList;

/**
 * Creates a tiled view for the multi event picker activity
 * 
 */
public class MultiEventPickerTiled_Activity extends MultiEventPicker_Activity
{

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Only on first creation. After recreation the fragment manager restores the tabs fragment,
    // and adding it again would duplicate it.
    if (savedInstanceState == null)
    {
      MultiEventConfiguration configuration = new MultiEventConfiguration(this);

      // Adds the base tab configurations
      ArrayList<TabConfig> tabConfigs = new ArrayList<TabConfig>();
      // The "All" tab is always present at position 0, the position newInstance selects initially.
      tabConfigs.add(TabConfig.create("All", TabConfig.Sort.NONE));

      // Add the sorted tabs if enabled
      if (configuration.isSortTabsShown())
      {
        tabConfigs.add(TabConfig.create("Date", TabConfig.Sort.DATE));
        tabConfigs.add(TabConfig.create("Distance", TabConfig.Sort.DISTANCE));
        tabConfigs.add(TabConfig.create("Alphabetical", TabConfig.Sort.ALPHABETICAL));
      }

      // Construct the tabs and initialize them in the 1st position
      MultiEventPickerTiledTabs_F tabs = MultiEventPickerTiledTabs_F.newInstance(tabConfigs, 0);

      // Adds the tabs fragment to the layout
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.layout, tabs);
      ft.commit();
    }
  }
}
