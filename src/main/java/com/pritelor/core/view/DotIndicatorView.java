/*
 * Draws one dot per page of a bound ViewPager, highlights the selected page, and moves the pager
 * when a dot is tapped. setViewPager registers this view as the pager's page-change listener and
 * as an observer of its adapter. Page selections and data-set changes then flow into refreshDots
 * and updateSelection, which rebuild and repaint the dots. currentPosition is shared state: every
 * selection stores it, even before a pager is bound, and refreshDots resets it to zero when the
 * page count drops to it or below. Page events are passed on to an optional outside listener.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.PageIndicator;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A PageIndicator that displays a series of dots.
 */
public class DotIndicatorView extends LinearLayout implements PageIndicator {

    /**
     * Last selected index; it may point past the dots until refreshDots clamps it.
     */
    private int currentPosition = 0;
    private ViewPager viewPager;
    private int dotMargin;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int dotDrawable = R.drawable.dot_indicator;
    private int selectedDotDrawable = R.drawable.dot_indicator_selected;
    /**
     * Dot views in page order, so index i matches page i; its size is compared with the adapter
     * count to decide whether to rebuild.
     */
    private final List<ImageView> dotViews = new ArrayList<>();

    public DotIndicatorView(final Context context) {
        super(context);
        initAttributes(context, null);
    }

    public DotIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DotIndicatorView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public DotIndicatorView(final Context context, final AttributeSet attrs, final int defStyle,
                            final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Initialize attribute values.
     */
    public void initAttributes(Context context, AttributeSet attributeSet) {
        // Load attributes
        if (attributeSet != null) {
            final TypedArray a = context.obtainStyledAttributes(attributeSet,
                    R.styleable.DotIndicatorView);
            // Missing attributes fall back to the same default drawables the field initializers
            // hold when there is no attribute set.
            dotDrawable = a.getResourceId(R.styleable.DotIndicatorView_dotIndicator, R.drawable.dot_indicator);
            selectedDotDrawable = a.getResourceId(R.styleable.DotIndicatorView_dotIndicatorSelected, R.drawable.dot_indicator_selected);
            a.recycle();
        }

        // A 4dp margin converted to pixels, for example 8 px on each side at density 2.
        dotMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        // In the layout editor no pager exists, so five preview dots are built with the second
        // selected; updateSelection skips its binding check in edit mode.
        if (isInEditMode()) {
            populateDots(5);
            setCurrentItem(1);
            requestLayout();
        }
        setGravity(Gravity.CENTER_HORIZONTAL);

    }

    private void populateDots(final int numDots) {
        // Children and list are cleared together so they stay in step, since updateSelection
        // paints only from the list.
        removeAllViews();
        dotViews.clear();

        // Add new views
        for (int i = 0; i < numDots; i++) {
            final ImageView view = new ImageView(getContext());
            // The tag carries the page index that the click handler sends to the pager.
            view.setTag(i);
            view.setImageDrawable(ContextCompat.getDrawable(getContext(), dotDrawable));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Object tag = v.getTag();
                    // Taps made before a pager is bound do nothing.
                    if (viewPager != null && tag instanceof Integer) {
                        viewPager.setCurrentItem((int) tag);
                    }
                }
            });

            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(dotMargin, 0, dotMargin, 0);

            addView(view, params);
            dotViews.add(view);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(final int position) {
        // Repaints without moving the pager, because the pager itself reported this position.
        updateSelection(position, false);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setCurrentItem(final int item) {
        // Also moves the pager; if the pager then reports onPageSelected, that path passes false,
        // so the calls do not recurse.
        updateSelection(item, true);
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(final ViewPager view) {
        // Skipping the same pager keeps the listener and observer from being added twice.
        if (viewPager == view) {
            return;
        }
        final PagerAdapter adapter = view.getAdapter();
        // With no adapter nothing is bound or unbound, and any earlier pager stays attached.
        if (adapter == null) {
            Log.info("DotIndicatorView", "ViewPager does not have adapter instance.");
        } else {
            // Detaches from the previous pager first so its events and data changes stop reaching
            // this view.
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(this);
                final PagerAdapter oldAdapter = viewPager.getAdapter();
                if (oldAdapter != null) {
                    try {
                        // Unregistering throws IllegalStateException when the observer is not
                        // registered on that adapter.
                        oldAdapter.unregisterDataSetObserver(dataSetObserver);
                    } catch (IllegalStateException e) {
                        // The old pager's adapter was replaced after binding.
                    }
                }
            }
            viewPager = view;
            // Registering before refreshDots means later adapter changes also rebuild the dots.
            adapter.registerDataSetObserver(dataSetObserver);
            view.addOnPageChangeListener(this);
            refreshDots();
        }
    }

    /**
     * A content change and an invalidation both trigger the same rebuild.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshDots();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            refreshDots();
        }
    };

    /**
     * Call this function if the dot views data set has changed.
     */
    public void refreshDots() {
        if (viewPager == null) {
            return;
        }
        // Requires the bound pager to still have an adapter.
        final int count = viewPager.getAdapter().getCount();
        // Dots are rebuilt only when the count changes; otherwise the existing views are only
        // repainted.
        if (count != dotViews.size()) {
            populateDots(count);
        }
        // Example: with position 4 and 3 pages, the position resets to 0 before repainting.
        if (currentPosition >= count) {
            currentPosition = 0;
        }
        updateSelection(currentPosition, false);
    }

    /**
     * Changes the selected item.
     *
     * @param position The position to select.
     * @param smoothScroll True if the bound ViewPager should also move to the position.
     */
    public void updateSelection(int position, boolean smoothScroll) {
        // The position is stored before the binding check, so a selection made before binding is
        // applied when setViewPager later calls refreshDots.
        this.currentPosition = position;
        if (!isInEditMode() && viewPager == null) {
            Log.info("DotIndicatorView", "ViewPager has not been bound.");
            return;
        }
        // The flag only decides whether the pager is moved as well.
        if (viewPager != null && smoothScroll) {
            viewPager.setCurrentItem(position);
        }
        for (int i = 0; i < dotViews.size(); i++) {
            final ImageView dotView = dotViews.get(i);
            if (dotView != null) {
                int dot = dotDrawable;
                // Only the dot at position gets the selected drawable; a position out of range
                // leaves every dot unselected.
                if (i == position) {
                    dot = selectedDotDrawable;
                }
                dotView.setImageDrawable(ContextCompat.getDrawable(getContext(), dot));
            }
        }
    }
}
