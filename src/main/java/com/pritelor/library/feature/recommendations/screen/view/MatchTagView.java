/*
 * Match view for TAG matches. It inflates the match_tag layout into itself when constructed and
 * hands each bind to a new TagViewCreator.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.pritelor.library.feature.recommendations.R;

public class MatchTagView extends MatchView {
    public MatchTagView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.match_tag, this, true);
    }

    @Override
    protected void bindActivity(Activity activity) {
        // MatchView.bind sets match and nav before this runs, so the creator always sees the data
        // for the current bind.
        new TagViewCreator(this, match, activity, nav).bindData();
    }
}
