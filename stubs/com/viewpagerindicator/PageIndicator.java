// Stand-in for ViewPagerIndicator's PageIndicator (on androidx's ViewPager): a view that follows a pager's pages.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /** Binds the indicator to the pager. */
    void setViewPager(ViewPager view);

    /** Shows the item as current, and moves the bound pager to it. */
    void setCurrentItem(int item);

    /** A listener that is told of the pager's page changes after the indicator. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
