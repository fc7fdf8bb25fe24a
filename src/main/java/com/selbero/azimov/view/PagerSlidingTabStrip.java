/*
 * Shows one tab per page of a ViewPager's adapter inside a horizontally scrolling LinearLayout,
 * and paints an indicator, an underline and dividers over it. setViewPager adds an inner page
 * listener and builds the tabs. As the pager scrolls, that listener records the current page and
 * its fractional offset, scrolls the strip to keep that tab centred and asks for a redraw. onDraw
 * reads the same two fields to slide the indicator between tabs, and each page event is then
 * passed on to an optional delegate. Style setters either restyle the tabs already built, only
 * repaint, or, for expansion, rebuild the tabs.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a {@link ViewPager}, with an indicator under the current tab
 * that follows the pager as it scrolls. Subclasses may build their own tab views through
 * {@link #createTab(int)}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The pager the tabs belong to
     */
    protected ViewPager pager;

    /**
     * Holds the tab views in adapter order, so a child's index is its page position everywhere in
     * the class.
     */
    private final LinearLayout tabsContainer;
    /**
     * The one listener added to the pager in setViewPager; it is what updates currentPosition and
     * currentPositionOffset.
     */
    private final PageListener pageListener = new PageListener();
    /**
     * Gets each page event after the strip has reacted to it; null means no delegate.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * Tab count from the last rebuild; styling and drawing loop up to this value rather than over
     * the container's children.
     */
    private int tabCount;
    private int currentPosition;
    /**
     * Fraction of the way from currentPosition to the next page, from 0 up to but not reaching 1,
     * as reported by onPageScrolled; onDraw blends the two tabs' edges by it.
     */
    private float currentPositionOffset;

    /**
     * Shared by the indicator and the underline; onDraw sets its colour before drawing each of the
     * two.
     */
    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    /**
     * ARGB colours: an opaque grey indicator by default, and a translucent black underline and
     * dividers.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand;
    private boolean textAllCaps = true;
    /**
     * Sizes in pixels, converted from dp or sp in the constructor; the setters take pixels
     * directly.
     */
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;
    private int textStyle = Typeface.BOLD;
    private ColorStateList textColor = ColorStateList.valueOf(0xFF666666);
    /**
     * A drawable set here is copied for each tab and wins over tabBackgroundResId; a resource id
     * of 0 means no resource background is applied.
     */
    private StateListDrawable tabBackground;
    private int tabBackgroundResId;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setFillViewport(true) stretches the tab row to the strip's width when the tabs are narrower,
     * which lets expanded tabs share that width; setWillNotDraw(false) is needed because a
     * ViewGroup otherwise skips onDraw, where the indicator is painted.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Converted once with this context's display metrics and truncated by toPixels, e.g. 3 dp
        // at density 1.5 gives 4.5, stored as 4 px.
        indicatorHeight = toPixels(TypedValue.COMPLEX_UNIT_DIP, 3);
        underlineHeight = toPixels(TypedValue.COMPLEX_UNIT_DIP, 2);
        dividerPadding = toPixels(TypedValue.COMPLEX_UNIT_DIP, 12);
        tabPadding = toPixels(TypedValue.COMPLEX_UNIT_DIP, 24);
        textSize = toPixels(TypedValue.COMPLEX_UNIT_SP, 12);

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(toPixels(TypedValue.COMPLEX_UNIT_DIP, 1));
    }

    private int toPixels(int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * Binds the strip to the pager, whose adapter gives the tabs
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page changes after the strip has handled them
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter
     */
    public void notifyDataSetChanged() {
        // With no pager or adapter bound this returns quietly, so setters that call it before
        // setViewPager do no harm.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        // Tabs are rebuilt from scratch, which drops the old views together with their click
        // listeners and layout params.
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            final int position = i;
            View tab = createTab(position);
            tab.setFocusable(true);
            // position is captured per iteration, so each tab selects its own page when clicked.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Expanded tabs get width 0 and weight 1, so they split the width equally; otherwise
            // each tab is as wide as its content.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, position, params);
        }
        // Selection and the indicator start on the pager's current page, not on tab 0.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
        // The scroll is posted because the new tabs have not been laid out yet, and their getLeft
        // would still read 0.
        post(() -> scrollToChild(currentPosition, 0));
    }

    /**
     * Creates the view of a tab: the page's title
     */
    protected View createTab(int position) {
        // The default tab is a centred, single-line TextView holding the adapter's title. The
        // rebuild loop adds focusability, the click listener and the layout params, so an override
        // only has to supply the view.
        PagerAdapter adapter = pager.getAdapter();
        TextView tab = new TextView(getContext());
        tab.setText(adapter != null ? adapter.getPageTitle(position) : null);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        return tab;
    }

    /**
     * Applies padding, background and selected state to every tab, and text size, style, colour
     * and caps only to TextView tabs; other views from an overridden createTab keep their own text
     * settings.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabBackground != null && tabBackground.getConstantState() != null) {
                // The drawable is cloned through its constant state and mutated, so each tab gets
                // its own instance and one tab's pressed or selected state does not show on the
                // others.
                Drawable background = tabBackground.getConstantState().newDrawable().mutate();
                tab.setBackground(background);
            } else if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            }
            // Only the tab at currentPosition is marked selected, which drives state-based
            // backgrounds and text colours.
            tab.setSelected(i == currentPosition);
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                // textSize already holds pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
                // second time.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Typeface.create derives the style from the tab's current face, and passing the
                // style again lets TextView fake bold or italic when that face lacks it.
                text.setTypeface(Typeface.create(text.getTypeface(), textStyle), textStyle);
                text.setTextColor(textColor);
                text.setAllCaps(textAllCaps);
            }
        }
    }

    /**
     * Centres the tab at position, shifted by offset pixels. Example: strip width 400, tab left
     * 500, tab width 100 and offset 0 give 500 - 150 = 350, which puts the tab at 150 to 250 on
     * screen. Negative values near the first tabs are clamped to 0, and a missing child does
     * nothing.
     */
    private void scrollToChild(int position, int offset) {
        View child = tabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        int scrollX = child.getLeft() + offset - (getWidth() - child.getWidth()) / 2;
        scrollTo(Math.max(0, scrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In edit mode or with no tabs, only what the superclass draws appears.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // the indicator under the current tab, sliding towards the next one
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab != null) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            if (currentPositionOffset > 0f && nextTab != null) {
                // Blends the two tabs' edges linearly. Example: current tab 0..100, next tab
                // 100..260, offset 0.25 gives left 0.25*100 + 0.75*0 = 25 and right 0.25*260 +
                // 0.75*100 = 140. With no next tab, as on the last page, the indicator stays on
                // the current tab.
                lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
                lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
            }
            rectPaint.setColor(indicatorColor);
            // The underline drawn next covers the lowest underlineHeight rows of this rectangle.
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // the underline across the strip
        rectPaint.setColor(underlineColor);
        // Spans the whole tab row, including tabs scrolled out of view, not just the visible
        // width.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // the dividers between the tabs
        dividerPaint.setColor(dividerColor);
        // Draws tabCount - 1 dividers on the right edge of each tab except the last, inset by
        // dividerPadding at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // These two fields are what onDraw interpolates between, updated on every scroll
            // frame, including while the user drags.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The offset is the scrolled fraction of the current tab's width, so the strip
                // moves in step with the pager: 0.5 across a 120 px tab shifts it by 60 px.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            // Forces onDraw so the indicator follows.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling settles, snaps to the selected page with no offset, so the strip
            // rests centred on that tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected state changes here; text styles are not applied again.
            for (int i = 0; i < tabCount; i++) {
                tabsContainer.getChildAt(i).setSelected(i == position);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Expansion changes the layout params, so this rebuilds every tab instead of restyling it.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    /**
     * These setters restyle the tabs already built; later rebuilds pick the values up too, because
     * notifyDataSetChanged ends with updateTabStyles.
     */
    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        updateTabStyles();
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    /**
     * Takes pixels, unlike the default, which was given in sp.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setTabBackgroundStateListDrawable(StateListDrawable tabBackground) {
        this.tabBackground = tabBackground;
        updateTabStyles();
    }

    /**
     * Applied only when no StateListDrawable with a constant state has been set.
     */
    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }

    /**
     * These setters only repaint, since onDraw reads the values on each draw.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColorResource(int colorRes) {
        // Resolves the colour resource to an ARGB value once, at call time.
        this.dividerColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }
}
