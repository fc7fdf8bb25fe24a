/*
 * Shows one social message in a recycler row. The constructor reads the body line limit and looks
 * up the child views once, and bind fills them from a SocialMessage and installs two click
 * handlers. Tapping the author header refreshes that author's attendee, and tapping elsewhere on
 * the row bounces it, opens the message by its uuid and records an analytics event.
 */
package com.selbero.azimov.viewholders;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.LikeView;

/**
 * PSN View holder
 */
public class SocialMessageHolder extends RecyclerView.ViewHolder {
    public ImageView messageImageView;
    public TextView timeView;
    private final ImageView thumbView;
    private final LikeView likesView;
    public TextView likeCountView;
    public TextView messageView;
    public TextView nameView;
    private final View attendeeHeaderView;
    private final View rootView;
    public TextView commentCountView;
    private int maxLines;

    /**
     * Constructor
     *
     * @param itemView the item view
     */
    public SocialMessageHolder(View itemView) {
        super(itemView);

        // Get max lines
        Integer lines = Theme.getCachedInteger("psn_message_collection_body_max_lines", true);
        // If the themed value is absent, four lines are used; it is read only here, so a later
        // theme change reaches only holders created afterwards.
        maxLines = lines == null ? 4 : lines;

        messageView = itemView.findViewById(R.id.tv_message);
        nameView = itemView.findViewById(R.id.tv_name);
        timeView = itemView.findViewById(R.id.tv_time);
        likeCountView = itemView.findViewById(R.id.tv_like_count);
        messageImageView = itemView.findViewById(R.id.iv_image);
        commentCountView = itemView.findViewById(R.id.tv_comment_count);
        thumbView = itemView.findViewById(R.id.riv_thumb);

        // View for setting likes
        likesView = itemView.findViewById(R.id.lv_likes);
        // The like view gets the count text view here, and bind never sets likeCountView itself.
        likesView.setTextView(likeCountView);

        // Attendee header view
        attendeeHeaderView = itemView.findViewById(R.id.rl_attendee_header);

        // Save view
        rootView = itemView;
    }

    /**
     * Bind social message to this view
     *
     * @param message a social message instance
     */
    public void bind(SocialMessage message) {
        likesView.setMessage(message);

        // A new listener is attached on each bind and captures that bind's message, so a recycled
        // row opens the author of its current message.
        attendeeHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReplaceInfoUtil.refreshObject(new Attendee(message.getAuthorId()));
            }
        });

        messageView.setMaxLines(maxLines);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(PSNUtil.linkHashtags(message));
        nameView.setText(message.getAuthorName());
        int commentCount = message.getCommentCount();
        if (commentCount > 0) {
            commentCountView.setText(String.valueOf(commentCount));
            commentCountView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the count's space reserved in the layout.
            commentCountView.setVisibility(View.INVISIBLE);
        }

        // Time is shown relative to now at second granularity, computed once at bind time, so it
        // doesn't change while the row stays on screen.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(message.getSentDate().getTime(),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        timeView.setText(relativeTime);

        // Set image view
        PSNUtil.populateImage(message, messageImageView);

        // Set thumb
        ImageUtil.PopulateImageView view = ImageUtil.PopulateImageView.create(thumbView, message.getAuthorAvatarUrl());
        view.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
        view.load();

        // Open the message on click
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scales from 1.0 to 1.05, a 5% growth, around the view's centre (pivot 0.5, 0.5
                // relative to itself).
                ScaleAnimation anim = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new BounceInterpolator());
                rootView.startAnimation(anim);

                // The message uuid as serial tells the "/psn_message" route which message to open;
                // the same path names the analytics event.
                Nav n = new Nav("/psn_message");
                n.setSerial(message.getUuid());
                ReplaceInfoUtil.handleNav(n);

                // trigger analytics
                Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent("/psn_message", "Selected PSN Message", null));
            }
        });
    }
}
