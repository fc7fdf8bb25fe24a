/*
 * Creates match views and pools them by the ordinal of their match type. getView takes a pooled
 * view of the same type, or builds one by type, and binds it to the match. recycleViews returns a
 * row's children to the pool and empties the row, so calling it before refilling a row lets views
 * move between rows instead of being rebuilt. The subtitle constructor argument is not stored.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;

import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel;
import com.selbero.azimov.pojo.Nav;

import java.util.List;

public class MatchViewFactory {
    /**
     * Keys are type ordinals, so a view is only reused for a match of the same type.
     */
    private final ViewRecycler<MatchView> recycler = new ViewRecycler<>();
    protected final List<ObjectTypeDTO> objectTypes;
    protected final Activity activity;
    protected final Nav nav;

    public MatchViewFactory(Activity activity, Nav nav, String subtitle, List<ObjectTypeDTO> objectTypes) {
        this.activity = activity;
        this.nav = nav;
        this.objectTypes = objectTypes;
    }

    /**
     * Create a new view for the provided match
     */
    protected MatchView createView(MatchViewModel match) {
        final MatchView view;
        switch (match.getMatchType()) {
            case TILE:
                view = new MatchTileView(activity);
                break;
            case TAG:
                view = new MatchTagView(activity);
                break;
            case CELL:
                final String subtype;
                // CELL views take the subtype of the first object type, or null when the list is
                // empty. The list itself must not be null.
                if (!objectTypes.isEmpty()) {
                    // Return the subtype of the first type.
                    subtype = objectTypes.get(0).getSubtype();
                } else {
                    subtype = null;
                }
                view = new MatchCellView(
                        activity,
                        subtype
                );
                break;
            default:
                // Fall back to an empty view
                view = new MatchEmptyView(activity);
                break;
        }

        return view;
    }

    /**
     * Get a view (either create or recycle) for the provided match
     *
     * @return the view
     */
    public MatchView getView(MatchViewModel match) {
        int viewType = match.getMatchType().ordinal();
        MatchView view = recycler.acquire(viewType);

        // A view is created only when the pool has none of this type.
        if (view == null) {
            view = createView(match);
        }

        // A pooled view is rebound to the new match, which replaces the content it showed before.
        view.bind(activity, nav, match);
        return view;
    }

    public void recycleViews(MatchRowView groupView) {
        if (groupView == null) {
            return;
        }

        for (int i = 0; i < groupView.getChildCount(); i++) {
            MatchView view = groupView.getChildAt(i);
            // Pooled under the type of the match each child was last bound to, so every child must
            // be a bound MatchView.
            int viewType = view.getMatch().getMatchType().ordinal();
            recycler.recycle(viewType, view);
        }

        // Children are removed only after the loop, because removing them inside it would shift
        // the indices being read.
        groupView.removeAllViews();
    }
}
