package com.selbero.azimov.viewholders;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A spacing item decoration class
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    // For defining includedEdge
    private final boolean includeEdge;

    // We need to know how many columns or rows we have
    private int spanCount;

    // How much space to give each item
    private int spacing;

    /**
     * Constructor
     *
     * @param spanCount   a span count
     * @param spacing     the value spacing between items
     * @param includeEdge whether to include the edges
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Get current view position
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Fallback for non-grid managers: every item spans 1 and rows follow position order. The
        // division is already integer, so floor changes nothing.
        int column = position % spanCount;
        int row = (int) Math.floor(position / spanCount);
        int spanSize = 1;

        if (lm instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) lm).getSpanSizeLookup();

            // Get size of the cell
            spanSize = lookup.getSpanSize(position);

            // This allows us to use SpanSizeLookup grid case by case
            column = lookup.getSpanIndex(position, spanCount);
            row = lookup.getSpanGroupIndex(position, spanCount);
        }

        // Check if we need spacing for the edges
        if (position == 0 && includeEdge) { // This assumes only 1 header exists
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = spacing;
        } else {
            // The right offset takes the spanSize into account
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + spanSize) * spacing / spanCount;
            // Only the first row gets top spacing; later rows rely on the bottom spacing of the
            // row above.
            if (row == 0) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
