/*
 * A tab strip of category filters that drives its own ViewPager backed by a CategoryTabAdapter.
 * When a page is selected, the listener receives the adapter's filter id and the index. Only when
 * the index differs from the last one is it stored, the pager moved and the adapter refreshed.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryTabAdapter;
import com.selbero.azimov.pojo.CategoryViewCreator;
import com.selbero.azimov.util.PagerStripUtil;

public class FilterTabStrip extends CustomViewTabStrip {
    public interface OnFilterChangeListener {
        public void onFilterChanged( long filterId, int pos );
    }
    /**
     * Starts at -1 so that the first selection always counts as a change.
     */
    private int selectedPosition = -1;
    private OnFilterChangeListener restrictionListener;
    private CategoryTabAdapter tabAdapter;

    public void setCurrentItem( int position ) {
        pager.setCurrentItem( position );
    }

    public void setOnFilterChangeListener( OnFilterChangeListener listener ) {
        restrictionListener = listener;
    }

    public FilterTabStrip( Context context ) {
        super( context );
        initialize();
    }

    /**
     * Every constructor calls this, so style, adapter and listener are set up however the view is
     * inflated.
     */
    private void initialize() {

        PagerStripUtil.applyStyle( this );

        // The minimum height is given in raw pixels, not dp.
        setMinimumHeight( 42 );
        setViewCreator(new CategoryViewCreator());

        setTabPaddingLeftRight( 0 );
        setIndicatorHeight( 0 );

        setTabBackground( R.drawable.bg_selector_tabs );

        ViewPager pager = new ViewPager( getContext() );
        tabAdapter = new CategoryTabAdapter();
        pager.setAdapter( tabAdapter );
        setViewPager( pager );

        // will be fired when a new tab is selected
        setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected( int index ) {

                // The listener is told about every selection, including a repeat of the current
                // index.
                final long restrictionId = tabAdapter.getFilterId( index );
                if( restrictionListener != null ) {
                    restrictionListener.onFilterChanged( restrictionId, index );
                }

                // Repeating the current selection does not move the pager or refresh the adapter
                // again.
                if( index != selectedPosition ) {
                    selectedPosition = index;
                    pager.setCurrentItem( index );
                    tabAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged( int state ) {
                // no op

            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
                // no op
            }
        } );

        setFillViewport( true );
        setShouldExpand( true );

    }

    public FilterTabStrip( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        initialize();
    }

    public FilterTabStrip( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initialize();
    }

}
