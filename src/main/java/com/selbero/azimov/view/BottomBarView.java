package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

/**
 * Bottom bar view
 *
 */
public class BottomBarView extends RelativeLayout {

    /**
     * LinearLayout where we set items to bar
     */
    private LinearLayout barLayout;

    /**
     * just a stroke view for separation
     */
    private View strokeView;

    /**
     * The constructor
     *
     * @param context the context
     */
    public BottomBarView(Context context) {
        super(context);
        // Every constructor inflates the layout, so barLayout and strokeView are set before any
        // other method runs.
        initViews();
    }

    /**
     * Initialises the view
     */
    private void initViews() {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the inflated children.
        View child = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_bar,
                this, true);

        barLayout = (LinearLayout) child.findViewById(R.id.lin_bottom_bar);
        strokeView = child.findViewById(R.id.lin_bottom_bar_stroke);
    }

    /**
     * Adds an item
     *
     * @param child        the child to add
     * @param layoutParams the parameters
     */
    public void addItem(View child, LinearLayout.LayoutParams layoutParams) {
        // Adding an item does not change visibility. Call setVisibility afterwards to show a bar
        // that was hidden while empty.
        barLayout.addView(child, layoutParams);
    }

    /**
     * Apply the theme
     */
    public void applyTheme() {
        // stroke view
        Reflect.setBackground(strokeView, Theme.DrawableBuilder.fromResId(R.color.bottombar_strokeColor).build());

        // background linear layout
        Reflect.setBackground(barLayout, Theme.DrawableBuilder.fromResId(R.color.bottombar_bgColor).build());
    }

    @Override
    public void setVisibility(int visibility) {
        // The bar and stroke are shown only when VISIBLE is requested and at least one item
        // exists. super.setVisibility is never called, so this view's own visibility is left
        // unchanged.
        if (visibility != View.VISIBLE || barLayout.getChildCount() <= 0) {
            barLayout.setVisibility(View.GONE);
            strokeView.setVisibility(View.GONE);
        } else {
            barLayout.setVisibility(View.VISIBLE);
            strokeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remove an item by search the id in the tag
     *
     * @param id the id to remove
     */
    public void removeItemByTag(Object id) {
        // The tag is matched with equals, and only the first matching child is removed.
        final View v = barLayout.findViewWithTag(id);
        if (v == null) {
            return;
        }
        barLayout.removeView(v);
    }

    /**
     * Convenience constructor
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Removes all items
     */
    public void removeAllItems() {
        // The bar stays visible while empty until setVisibility is called again.
        barLayout.removeAllViews();
    }

    /**
     * Convenience constructor
     *
     * @param context      the context
     * @param attrs        the attributes
     * @param defStyleAttr the default style
     */
    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Convenience constructor
     *
     * @param context      the context
     * @param attrs        the attributes
     * @param defStyleAttr the default style
     * @param defStyleRes  the default resources
     */
    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }
}
