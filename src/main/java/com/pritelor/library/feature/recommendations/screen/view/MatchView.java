/*
 * Base for all match views. The constructor calls the subclass initView and then registers the
 * view as its own click listener. bind stores the nav and the match, tags the view with the match
 * type and then calls bindActivity. initView runs inside this constructor, before the subclass
 * constructor body and its field initializers, so initView cannot rely on them.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * View representing a custom match
 */
public abstract class MatchView extends RelativeLayout implements View.OnClickListener {
    protected MatchViewModel match;
    protected Nav nav;


    public MatchView(Context context) {
        super(context);

        setup();
    }

    private void setup() {
        initView();
        // Set after initView, so a subclass has to clear it later, as the empty view does in
        // bindActivity. Row population also replaces this listener with the row's own click
        // listener after binding.
        setOnClickListener(this);
    }

    public void bind(Activity activity, Nav nav, MatchViewModel match) {
        this.nav = nav;
        this.match = match;
        // The tag is assigned before bindActivity, so subclasses can read it while binding.
        setTag(this.match.getMatchType());
        bindActivity(activity);
    }

    public MatchViewModel getMatch() {
        return match;
    }

    @Override
    public void onClick(View v) {
        // Uses nav and match, so the view has to be bound before a click arrives.
        Product.getInstance()
                .getAnalyticsManager()
                .trackEvent(new GenericAnalyticEvent(
                        nav.getPath(),
                        "Recommendation",
                        match.getDataObject().name()
                ));

        // Refresh the clicked object
        ReplaceInfoUtil.refreshObject(match.getDataObject());
    }

    protected abstract void initView();

    protected abstract void bindActivity(Activity activity);

    /**
     * Does nothing here; subclasses override it to accept a rating listener.
     */
    public void setOnRatingClickListener(OnRatingClickListener ratingClickListener) {
    }

    public interface OnRatingClickListener {
        void onRatingClick(MatchView matchView);
    }
}
