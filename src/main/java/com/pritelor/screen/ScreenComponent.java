package com.pritelor.screen;

import androidx.fragment.app.Fragment;

import com.pritelor.core.Component;
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater;

/**
 * Defines a single screen view
 */
public interface ScreenComponent extends Component {

    /**
     * Get the title
     */
    String getTitle();

    /**
     * Return the Fragment to display
     */
    Fragment getFragment();

    /**
     * Return a menu item inflater for this view
     */
    MenuItemInflater getMenuItemInflater();


}
