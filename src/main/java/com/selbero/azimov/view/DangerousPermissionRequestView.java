/*
 * Adds a factory that tags each new card with an int and first removes any view in the holder
 * carrying the same tag. The setter overrides only narrow the return type, so chained calls keep
 * the subclass type.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selbero.azimov.util.Util;

public class DangerousPermissionRequestView extends BottomSheetRequestView {
    public DangerousPermissionRequestView(Context context) {
        super(context);
    }

    @Override
    public DangerousPermissionRequestView setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public DangerousPermissionRequestView setActionListener(OnClickListener listener) {
        super.setActionListener(listener);
        return this;
    }

    public static DangerousPermissionRequestView createTagged(RelativeLayout holder, String message, Context context, int tag) {
        // create instance and set message
        final DangerousPermissionRequestView dangerousPermissionRequestView = new DangerousPermissionRequestView(context);
        dangerousPermissionRequestView.setMessage(message);
        // The int is boxed to an Integer. findViewWithTag compares tags with equals, so a later
        // call with the same number finds this card.
        dangerousPermissionRequestView.setTag(tag);

        // bind to holder if it is not null
        if(holder != null) {
            // replace a view with the same tag
            final View taggedView = holder.findViewWithTag(tag);
            // The old view is removed at once, without its slide-out animation, before the new one
            // is added.
            if(taggedView != null) {
                holder.removeView(taggedView);
            }

            // get view width
            final int width = Util.isTablet() ? Util.dipToPixels(496) : ViewGroup.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            // setup alignment
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // bind
            dangerousPermissionRequestView.setLayoutParams(lp);
            holder.addView(dangerousPermissionRequestView);
        }

        return dangerousPermissionRequestView;
    }
}
