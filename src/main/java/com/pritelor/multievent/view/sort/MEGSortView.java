/*
 * Lays out a horizontal row of text buttons, one per MEGSort, as the SortView for
 * MEGSortPresenter. Each button carries its MEGSort as its tag. A click passes that tag to
 * presenter.selectSort, and setSelected marks the button whose tag equals the given sort. The
 * selected state changes the text colour. Colours, background and text style come from the MEG
 * theme read in each constructor, and the layout editor shows three sample sorts.
 */
package com.pritelor.multievent.view.sort;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGTheme;
import com.selbero.azimov.R;
import com.selbero.azimov.view.AzimovTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Sort UI
 */
public class MEGSortView extends LinearLayout implements SortView, OnClickListener {
    /**
     * Read from the app component before initViews in every constructor, because button creation
     * uses it.
     */
    private final MEGTheme theme;
    private MEGSortPresenter presenter;

    public MEGSortView(Context context) {
        super(context);
        theme = Product.getInstance().getAppComponent(MEGComponent.class).getTheme();
        initViews();
    }

    public MEGSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        theme = Product.getInstance().getAppComponent(MEGComponent.class).getTheme();
        initViews();
    }

    public MEGSortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        theme = Product.getInstance().getAppComponent(MEGComponent.class).getTheme();
        initViews();
    }

    @TargetApi(21)
    public MEGSortView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        theme = Product.getInstance().getAppComponent(MEGComponent.class).getTheme();
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Sample buttons appear only in the layout preview; at runtime the buttons come from
        // setSorts.
        if (isInEditMode()) {
            List<MEGSort> sorts = new ArrayList<>();
            sorts.add(new MEGSort(0, "Date"));
            sorts.add(new MEGSort(1, "Distance"));
            sorts.add(new MEGSort(2, "Alphabetical"));
            setSorts(sorts);
        }
    }

    /**
     * Assumes every child is a TextView made by createSortButton. selectedSort must be non-null,
     * since equals is called on it. At most one button ends up selected, and none if the sort is
     * not among the tags.
     */
    private void updateSelection(MEGSort selectedSort) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView child = (TextView) getChildAt(i);
            boolean selected = selectedSort.equals(child.getTag());
            child.setSelected(selected);
        }
    }

    /**
     * Replaces any existing buttons. Each button wraps its text with weight 1, so spare width is
     * split equally among them.
     */
    private void addSortButtons(List<MEGSort> sorts) {
        removeAllViews();
        LayoutParams sortButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, 1.0f);

        for (MEGSort sort : sorts) {
            TextView sortButton = createSortButton(sort);
            sortButton.setOnClickListener(this);
            addView(sortButton, sortButtonParams);
        }

        requestLayout();
    }

    private TextView createSortButton(MEGSort sort) {
        Context context = getContext();
        // The wrapper applies the meg_sort_button style to the new text view. Theme lookups use
        // the plain context.
        Context ctxWrapper = new ContextThemeWrapper(context, R.style.meg_sort_button);
        AzimovTextView view = new AzimovTextView(ctxWrapper, null, 0);
        view.setBackground(theme.getSortButtonBackground(context));
        view.setTag(sort);
        view.setText(sort.getLabel());
        // The first matching state wins: selected buttons use the selected colour, and the empty
        // state set matches everything else with the normal colour.
        view.setTextColor(new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        }, new int[]{
                theme.getSortButtonSelectedTextColor(context),
                theme.getSortButtonNormalTextColor(context)
        }));
        view.setTypeface(null, theme.getSortButtonTextStyle(context));
        view.setSelected(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ignored until a presenter is set, or when the tag is not a MEGSort.
        Object tag = v.getTag();
        if (presenter != null && tag instanceof MEGSort) {
            presenter.selectSort((MEGSort) tag);
        }
    }

    @Override
    public void setPresenter(MEGSortPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSelected(MEGSort sort) {
        updateSelection(sort);
    }

    @Override
    public void setSorts(List<MEGSort> sorts) {
        // An empty list hides the whole row instead of showing an empty bar.
        if (sorts.isEmpty()) {
            setVisibility(GONE);
            removeAllViews();
        } else {
            setVisibility(VISIBLE);
            addSortButtons(sorts);
        }
    }
}
