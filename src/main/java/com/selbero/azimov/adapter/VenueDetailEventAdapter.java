/*
 * Adjusts DetailEventAdapter's event rows for a venue's detail screen. The subtitle is always
 * hidden, and a config flag decides whether event thumbnails load with an event placeholder or the
 * thumbnail area is hidden.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ViewHolder;

public class VenueDetailEventAdapter extends DetailEventAdapter {

    public VenueDetailEventAdapter(FragmentActivity activity, View.OnClickListener clickListener) {
        super(activity, clickListener);
    }

    @Override
    protected void bindSubtitle(Restrictions.EventRestrictionStatus restrictionStatus, ViewHolder holder, Context context, String time, String formatString,String shortRoom) {
        // Every argument is ignored; the subtitle is hidden whatever the restriction status.
        setVisible(holder.get(R.id.subtitle), false);
    }

    @Override
    protected void loadThumbnail(Context context, ViewHolder holder, String imagePath) {
        if(CONFIG.venueDetailsShowEventRowThumbnail()) {
            loadImage((ImageView) holder.get(R.id.thumbnail), imagePath, ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.EVENT));
        }
        else {
            // Hides the whole thumbnail layout, not just the image, so the row loses that space.
            setVisible(holder.get(R.id.thumbnail_layout), false);
        }
    }
}
