/*
 * Vertical list that first shows up to threshold items from an offset, with footer views between
 * them, plus a show-all row when totalCount exceeds threshold. Expanding inserts the items before
 * the offset at the top and the items after the shown window just above the show-all row.
 * Collapsing removes exactly those children again, so the two must stay in step. Item and footer
 * views come from the ShowMoreViewCreator, which must be set before setItems, and long lists are
 * built behind a progress dialog on a delayed post.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

public class ShowAllLayout extends LinearLayout {

    /**
     * Offset of the first item shown while collapsed, which is also how many items expand adds at
     * the top.
     */
    private int shownCount;
    private int totalCount;
    /**
     * Maximum items shown while collapsed, read from configuration once at construction.
     */
    private int threshold;
    private boolean expanded = false;

    private TextView labelView;
    private ImageView arrowView;
    private ShowMoreViewCreator viewCreator;

    /**
     * Constructor
     */
    public ShowAllLayout(Context context) {
        super(context);

        threshold = CONFIG.listShowMoreThreshold();        
    }

    public int getThreshold() {
        return threshold;
    }

    public void setViewCreator(ShowMoreViewCreator viewCreator) {
        this.viewCreator = viewCreator;
    }

    /**
     * Collapse list 
     */
    private void collapse() {
        labelView.setText(R.string.show_all);
        arrowView.setImageResource(R.drawable.showall_downarrow);

        // Each leading item was added with its footer, so two children go per item from the front.
        for (int i = 0; i < shownCount; i++) {
            removeViewAt(0);
            removeViewAt(0);
        }

        // Trailing extras sit just above the show-all row, so each step removes the two children
        // before it. With threshold 5, offset 2 and total 10, collapse removes 4 children from the
        // front and 6 from the end.
        for (int i = shownCount + threshold; i < totalCount; i++) {
            removeViewAt(getChildCount() - 2);
            removeViewAt(getChildCount() - 2);
        }
    }

    /**
     * Expand list
     */
    private void expand() {
        labelView.setText(R.string.show_less);
        arrowView.setImageResource(R.drawable.showall_uparrow);

        // Above 30 items a progress dialog is shown and the inserts are posted 500 ms later,
        // giving the dialog time to appear before the views are built.
        final boolean showDialog = (totalCount > 30);
        final DialogFragment dialog = showDialog ? DialogController.showBlankProgressDialog() : null;

        Runnable addExtras = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < shownCount; i++) {
                    View itemView = viewCreator.createItemView(i, ShowAllLayout.this);
                    // Item i goes to index 2i and its footer to 2i + 1, keeping the leading block
                    // in order ahead of the first item already shown.
                    addView(itemView, (i * 2));
                    View footerView = viewCreator.createFooterView();
                    addView(footerView, (i * 2) + 1);
                }

                for (int i = shownCount + threshold; i < totalCount; i++) {
                    View itemView = viewCreator.createItemView(i, ShowAllLayout.this);
                    // Inserting at getChildCount() - 1 puts each item, and then its footer, just
                    // before the show-all row.
                    addView(itemView, getChildCount()-1);
                    View footerView = viewCreator.createFooterView();
                    addView(footerView, getChildCount()-1);
                }

                if (showDialog && (dialog != null)) dialog.dismiss();
            }
        };

        // Check size and show progress if necessary
        if (showDialog) {
            postDelayed(addExtras, 500);
        } else {
            addExtras.run();
        }

    }

    /**
     * Adds the items starting at the given offset, plus a show-all row when more remain
     */
    public void setItems(int checkedCount, int totalCount) {
        this.expanded = false;
        this.shownCount = checkedCount;
        this.totalCount = totalCount;

        // Shows at most threshold items from the offset, with a footer between consecutive items
        // but none after the last: offset 2, total 10 and threshold 5 show items 2 to 6 with 4
        // footers. Children are appended after any already present.
        for (int i = 0; i < Math.min(threshold, totalCount - checkedCount); i++) {
            View itemView = viewCreator.createItemView(checkedCount + i, this);
            addView(itemView);
            if (i < Math.min(threshold, totalCount - checkedCount) - 1) {
                addView(viewCreator.createFooterView());
            }
        }

        // The show-all row and a footer before it are added only when totalCount exceeds
        // threshold; labelView and arrowView are set only here, so toggle needs this row.
        if (totalCount > threshold) {
            addView(viewCreator.createFooterView());

            LayoutInflater li = LayoutInflater.from(getContext());
            View showAllView = li.inflate(R.layout.row_showall, this, false);
            labelView = (TextView) showAllView.findViewById(R.id.label);
            arrowView = (ImageView) showAllView.findViewById(R.id.image);

            addView(showAllView);

            showAllView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggle();
                }
            });

            Reflect.setBackground(showAllView, Theme.resolveDrawable(Controller.getInstance(), R.drawable.details_row_bg));
        }

    }

    /**
     * Toggle between expand, and collapse
     */
    public void toggle() {
        if (!expanded) {
            expand();
        } else {
            collapse();
        }

        // The flag flips after the work, so the first toggle expands.
        expanded = !expanded;
    }
}
